/*
 * Turns client group requests into report-definition commands that insert, delete, modify and
 * reorder group area pairs, with each pair being a group's header and footer. Insert and modify
 * resolve the requested condition field by its formula form through the field manager. They then
 * fill a GroupOptionsDescription with the specified-value, hierarchy and condition-formula helpers
 * before running the options command. Delete and reorder first rewrite percentage summaries whose
 * percentage level points at a group that shifts position, using adjustArea, the field and text
 * adjusters and remapIndex. The shared SortRequestHandler follows every group change and every
 * subreport selection.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.dpom.processingplan.ValueRange;
import com.torvevia.reports.dpom.processingplan.ValueRangeList;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.ChangeAreaNameCommand;
import com.dranetor.reports.reportdefinition.ChangeEmbeddedSummaryFieldDefinitionCommand;
import com.dranetor.reports.reportdefinition.ChangeGroupOptionsCommand;
import com.dranetor.reports.reportdefinition.ChangeSectionHeightCommand;
import com.dranetor.reports.reportdefinition.ChangeSectionNameCommand;
import com.dranetor.reports.reportdefinition.DeleteGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.EditSummaryCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldElement;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.GroupNameFormat;
import com.dranetor.reports.reportdefinition.GroupOptions;
import com.dranetor.reports.reportdefinition.GroupOptionsDescription;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ReorderGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SetAreaPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetSectionPropertiesCommand;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.sdk.occa.report.data.Filters;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulaType;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulas;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IBooleanGroupOptions;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IHierarchicalOptions;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.SpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IGroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class GroupRequestHandler extends BaseRequestHandler
{

	/**
	 * Sort handler shared with this handler; it must target the same subreport as currentDocument,
	 * which selectSubreport keeps in step.
	 */
	private SortRequestHandler sortRequestHandler = null;

	/**
	 * Factory that binds the handler to a report document and the sort handler it forwards group
	 * sort changes to.
	 */
	public static GroupRequestHandler create(
			ReportDocument reportDocument, SortRequestHandler sortRequestHandler)
	{
		return new GroupRequestHandler(reportDocument, sortRequestHandler);
	}

	private GroupRequestHandler(ReportDocument reportDocument,
			SortRequestHandler sortRequestHandler)
	{
		super(reportDocument);
		this.sortRequestHandler = sortRequestHandler;
	}

	@Override
	public void selectSubreport(String message)
	{
		super.selectSubreport(message);
		// Forwarded so later applySort and sortSummaryFields calls act on the same subreport as
		// the group commands run here.
		sortRequestHandler.selectSubreport(message);
	}

	/**
	 * Reads "GroupIndex", "Group" and "AreaPair" from the request's property bag and inserts the
	 * pair. It then overwrites the new group's options, area and section names, heights and
	 * formats, and finally its sort. Returns the index of the inserted group, where a requested
	 * index of -1 is resolved to the last position.
	 */
	public int insertGroup(GenericRequest insertGroupRequest)
		throws CrystalException
	{
		PropertyBag propertyBag = (PropertyBag) insertGroupRequest.getObject();
		int groupIndex = ((Integer) propertyBag.get("GroupIndex")).intValue();
		IGroup reqGroup = (IGroup) propertyBag.get("Group");
		Areas reqAreaPair = (Areas) propertyBag.get("AreaPair");
		// Only checked when assertions are enabled; otherwise a pair of another size reaches
		// getArea(0) and getArea(1) unchecked.
		assert reqAreaPair.size() == 2 : "Area pair should have two areas - header and footer";
		// find group field
		IReportDefinition rptDefinition = currentDocument.getReportDefinition();
		IFieldManager fieldManager = rptDefinition.getFieldManager();
		IField reqField = reqGroup.getConditionField();
		String fieldIdentifier = reqField.getFormulaForm();
		// The group field must already exist in the report; an unknown formula form stops the
		// insert before any command runs, with that formula form passed as the message argument.
		FieldDefinition existingField = fieldManager.getFieldByName(fieldIdentifier);
		if (existingField == null)
		{
			String formulaForm[] = { reqField.getFormulaForm() };
			throw new GeneralException("JRC00001823", "",
					JRCAdapterResources.getFactory(), "FieldNotFound", formulaForm);
		}
		// get group options from group request
		IGroupOptions reqOptions = reqGroup.getOptions();
		// The date condition is 0 unless the request options are date or boolean group options.
		int dateConditionCode = getDateConditionType(existingField.getBaseValueType(),
				reqOptions);

		// The direction is fixed here only for the initial insert command: specified order for
		// specified-value options, otherwise ascending.
		SortDirection direction = SortDirection.ascendingOrder;
		if (reqOptions instanceof ISpecifiedGroupOptions)
		{
			direction = SortDirection.specifiedOrder;
		}

		// find header and footer areas of the request
		IArea headerArea = null;
		IArea footerArea = null;
		// The client may send the pair in either order, so the kind of the first area decides
		// which one is the header.
		if (reqAreaPair.getArea(0).getKind() == AreaSectionKind.groupHeader)
		{
			headerArea = reqAreaPair.getArea(0);
			footerArea = reqAreaPair.getArea(1);
		}
		else
		{
			headerArea = reqAreaPair.getArea(1);
			footerArea = reqAreaPair.getArea(0);
		}
		IGroupAreaFormat groupAreaFormat = (IGroupAreaFormat) headerArea.getFormat();

		// The display flags are read from the header area of the pair, whichever position it
		// holds.
		boolean repeatHeader = groupAreaFormat.getEnableRepeatGroupHeader();
		boolean keepTogether = groupAreaFormat.getEnableKeepGroupTogether();

		// insert new group
		executeCommand(InsertGroupAreaPairCommand.create(currentDocument, existingField,
				groupIndex, dateConditionCode, direction, repeatHeader,
				keepTogether, false));
		// find new group index
		List<AreaPair.GroupAreaPair> areaPairs = ReportHelper.getGroupAreaPairs(rptDefinition);
		// Resolved after the insert, because the area pairs are re-read once the command has run:
		// with 3 groups before, the list has 4 entries and -1 becomes 3.
		if (groupIndex == -1)
			groupIndex = areaPairs.size() - 1;
		AreaPair.GroupAreaPair groupAreaPair = areaPairs
				.get(groupIndex);
		// change options for the new group
		GroupOptions groupOptions = groupAreaPair.getGroupOptions();
		// Seeded from the options the insert command created, so any setting the helpers below do
		// not touch keeps the value from creation.
		GroupOptionsDescription description = new GroupOptionsDescription(
				groupOptions);

		// preserve specified group options if it was defined
		fillSpecifiedOptions(reqOptions, description);

		// preserve hierarchical sort
		setHierarchy(fieldManager, reqOptions, description, locale);

		// 0 when the request has no hierarchical options.
		int indentLevel = getHierarchicalIndent(reqOptions);
		// preserve condition formulas
		applyConditionFormulas(reqOptions, description);

		// Runs only after all three helpers have filled the description; the header flags are
		// passed again so the options command keeps them.
		executeCommand(ChangeGroupOptionsCommand.createCommand(currentDocument, description, repeatHeader, keepTogether, indentLevel));

		// change primary area name, properties, sections names and properties
		Area rdPrimaryArea = groupAreaPair.getPrimaryArea();
		AreaCode rdPrimaryAreaCode = rdPrimaryArea.getAreaCode();
		String newPrimaryAreaName = headerArea.getName();
		executeCommand(ChangeAreaNameCommand.create(currentDocument,
				rdPrimaryAreaCode, newPrimaryAreaName));
		// Properties are written only when the request format gives at least one attribute, which
		// avoids an empty properties command.
		Set rpAttrs = ReportLayoutRequestHandler
				.buildAreaAttributes(rdPrimaryArea, headerArea.getFormat());
		if (rpAttrs.size() > 0)
			executeCommand(SetAreaPropertiesCommand.create(currentDocument,
					rdPrimaryArea, rpAttrs));

		List<Section> sections = rdPrimaryArea.getSections();
		int sectionsNumber = sections.size();
		// Request and definition sections are paired by position i, so both areas must have the
		// same section count.
		assert (sectionsNumber == headerArea.getSections().size());
		for (int i = 0; i < sectionsNumber; i++)
		{
			Section section = sections.get(i);
			SectionCode sectionCode = section.getSectionCode();
			ISection iSection = headerArea.getSections().getSection(i);
			String newName = iSection.getName();
			executeCommand(ChangeSectionNameCommand.create(currentDocument,
					sectionCode, newName));
			int newHeight = iSection.getHeight();
			// Each section receives its name, then its height, then its format properties, as
			// separate commands.
			executeCommand(ChangeSectionHeightCommand.create(currentDocument,
					section, newHeight));
			Set sectionAttrs = ReportLayoutRequestHandler
					.buildSectionAttributes(section, iSection.getFormat());
			if (sectionAttrs.size() > 0)
				executeCommand(SetSectionPropertiesCommand.create(currentDocument,
						section, sectionAttrs));
		}

		// change secondary area name, properties, sections names and properties
		Area rdSecondaryArea = groupAreaPair.getSecondaryArea();
		AreaCode rdSecondaryAreaCode = rdSecondaryArea.getAreaCode();
		String newSecondaryAreaName = footerArea.getName();
		executeCommand(ChangeAreaNameCommand.create(currentDocument,
				rdSecondaryAreaCode, newSecondaryAreaName));
		Set rsAttrs = ReportLayoutRequestHandler
				.buildAreaAttributes(rdSecondaryArea, footerArea.getFormat());
		if (rsAttrs.size() > 0)
			executeCommand(SetAreaPropertiesCommand.create(currentDocument,
					rdSecondaryArea, rsAttrs));

		sections = rdSecondaryArea.getSections();
		sectionsNumber = sections.size();
		assert (sectionsNumber == footerArea.getSections().size());
		for (int i = 0; i < sectionsNumber; i++)
		{
			Section section = sections.get(i);
			SectionCode sectionCode = section.getSectionCode();
			ISection iSection = footerArea.getSections().getSection(i);
			String newName = iSection.getName();
			executeCommand(ChangeSectionNameCommand.create(currentDocument,
					sectionCode, newName));
			int newHeight = iSection.getHeight();
			executeCommand(ChangeSectionHeightCommand.create(currentDocument,
					section, newHeight));
			Set sectionAttrs = ReportLayoutRequestHandler
					.buildSectionAttributes(section, iSection.getFormat());
			if (sectionAttrs.size() > 0)
				executeCommand(SetSectionPropertiesCommand.create(currentDocument,
						section, sectionAttrs));
		}
		// change the sort options for the new group
		boolean sortApplied = false;
		ISort sort = reqGroup.getSort();
		// The sort is applied with the resolved index, never -1, because the insert and the -1
		// lookup have already run.
		sortRequestHandler.applySort(sortApplied, groupIndex, sort);

		return groupIndex;

	}

	/**
	 * Removes the group at "GroupIndex" after the summaries of later groups have been re-pointed.
	 */
	public void deleteGroup(GenericRequest deleteGroupRequest)
		throws CrystalException
	{

		PropertyBag propertyBag = (PropertyBag) deleteGroupRequest.getObject();
		int groupIndex = ((Integer) propertyBag.get("GroupIndex")).intValue();

		// Must run before the delete, since it reads the area pairs that still include the group
		// being removed.
		adjustAfterRemove(groupIndex);

		executeCommand(DeleteGroupAreaPairCommand.create(currentDocument, groupIndex));
	}

	/**
	 * Replaces a group's options with those of the new request group while keeping the region's
	 * repeat-header and keep-together flags. It then hands the new sort to the sort handler.
	 */
	public void modifyGroup(ModifyObjectRequest modifyGroupRequest)
		throws CrystalException
	{
		// The request carries the group as it was at position 0 and the replacement at position 1.
		Groups reqGroups = (Groups) modifyGroupRequest.getReqObject();
		IGroup oldReqGroup = reqGroups.getGroup(0);
		IGroup newReqGroup = reqGroups.getGroup(1);

		// find group
		IGroupRegion groupRegion = currentDocument.getReportDefinition().getGroupRegion(
				oldReqGroup.getGroupIndex());
		// preserve conditional options
		com.dranetor.reports.reportdefinition.IGroupOptions oldRDGroupOptions = groupRegion
				.getGroupOptions();
		// Built on the region's current options, so condition settings the request does not carry
		// are kept.
		GroupOptionsDescription description = buildDescription(currentDocument, newReqGroup, oldRDGroupOptions, locale);
		// preserve display properties
		boolean repeatHeader = groupRegion.isRepeatHeader();
		boolean keepTogetherHeader = groupRegion.isKeepTogether();

		int indentLevel = getHierarchicalIndent(newReqGroup.getOptions());
		executeCommand(ChangeGroupOptionsCommand.createCommand(currentDocument, description, repeatHeader, keepTogetherHeader, indentLevel));

		// change sort options for modified group
		boolean sortApplied = false;
		ISort sort = newReqGroup.getSort();
		// Addressed by the old group's index, which is also the index of the modified region.
		sortRequestHandler.applyModifiedSort(sortApplied,
				oldReqGroup.getGroupIndex(), sort);
	}

	/**
	 * Moves the group at "From" to "To", after adjusting percentage summaries for the shift.
	 */
	public void reorderGroup(GenericRequest reorderGroupRequest)
		throws CrystalException
	{
		PropertyBag propertyBag = (PropertyBag) reorderGroupRequest.getObject();
		int fromIndex = ((Integer) propertyBag.get("From")).intValue();
		int toIndex = ((Integer) propertyBag.get("To")).intValue();
		// Runs on the order before the move, because remapIndex reasons about the old indexes.
		adjustForMove(fromIndex, toIndex);

		IReportDefinition rptDef = currentDocument.getReportDefinition();
		// get all group area pairs
		List<AreaPair.GroupAreaPair> areaPairs = ReportHelper
				.getGroupAreaPairs(rptDef);
		// Remove-then-add semantics: for [A,B,C] with From 0 and To 2, removing gives [B,C] and
		// inserting at 2 gives [B,C,A].
		AreaPair.GroupAreaPair movedGroup = areaPairs.remove(fromIndex);
		areaPairs.add(toIndex, movedGroup);

		// The whole reordered list is passed, so the command applies the full new order at once.
		executeCommand(ReorderGroupAreaPairCommand.create(currentDocument, areaPairs));
		// re-sort the summary fields
		sortRequestHandler.sortSummaryFields();
	}

	/**
	 * Reads the hierarchical group indent, using 0 when the options have no hierarchical part.
	 */
	private int getHierarchicalIndent(IGroupOptions reqOptions)
	{
		IHierarchicalOptions hierarchicalOptions = reqOptions
				.getHierarchicalOptions();
		if (hierarchicalOptions == null)
		{
			return 0;
		}
		return hierarchicalOptions.getGroupIndent();
	}

	/**
	 * Only the concrete SpecifiedGroupOptions class is copied: the group name becomes the
	 * unspecified-values name, and each filter becomes a range built from its name and text. When
	 * that object has no filters, the description keeps its existing ranges; any other options
	 * type clears them.
	 */
	static void fillSpecifiedOptions(IGroupOptions reqOptions,
			GroupOptionsDescription description)
	{
		if (reqOptions instanceof SpecifiedGroupOptions)
		{
			SpecifiedGroupOptions specifiedGroupOptions = (SpecifiedGroupOptions) reqOptions;
			description.setGroupName(specifiedGroupOptions
					.getUnspecifiedValuesName());
			Filters reqFilters = specifiedGroupOptions
					.getSpecifiedValueFilters();
			if (reqFilters != null)
			{
				List<ValueRange> ranges = new ArrayList<ValueRange>();
				int filtersCount = reqFilters.size();
				for (int i = 0; i < filtersCount; i++)
				{
					IFilter reqFilter = reqFilters.getFilter(i);
					String rdName = reqFilter.getName();
					String rdFromValue = reqFilter.getText();
					ValueRange range = new ValueRange(rdName, rdFromValue);
					ranges.add(range);
				}

				// The unspecified-values type is carried across enum families through its int
				// value.
				description.setValueRanges(new ValueRangeList(
						ranges,
						UnspecifiedValuesType
								.fromInt(specifiedGroupOptions
										.getUnspecifiedValuesType().value())));
			}
		}
		else
		{
			description.setValueRanges((ValueRangeList) null);
		}
	}

	/**
	 * Hierarchical sorting forces keep-together on and sets the parent-ID field as the order
	 * field. Without hierarchical options, it returns after setting keep-together, leaving the
	 * order field as it was. Non-hierarchical options clear both.
	 */
	private static void setHierarchy(IFieldManager fieldManager,
			IGroupOptions reqOptions, GroupOptionsDescription description,
			Locale locale)
	{
		if (reqOptions.isSortedHierarchically())
		{
			description.setKeepTogether(true);
			IHierarchicalOptions hierarchicalOptions = reqOptions
					.getHierarchicalOptions();
			if (hierarchicalOptions == null)
			{
				return;
			}
			IField reqField = hierarchicalOptions.getParentIDField();
			String parentIdFormulaForm = reqField.getFormulaForm();
			// An unknown parent-ID field throws after keep-together has already been set on the
			// description.
			FieldDefinition field = fieldManager.getFieldByName(parentIdFormulaForm);
			if (field == null)
			{
				String formulaForm[] = { parentIdFormulaForm };
				throw new GeneralException("JRC00001824", "", JRCAdapterResources.getFactory(),
						"FieldNotFound", formulaForm);
			}
			description.setOrderField(field);
		}
		else
		{
			description.setKeepTogether(false);
			description.setOrderField((FieldDefinition) null);
		}
	}

	/**
	 * Converts a date or boolean grouping condition into the definition's condition code. The date
	 * conversion also takes the field's base type, and any other options type yields 0.
	 */
	private static int getDateConditionType(ValueType dataType,
			IGroupOptions reqOptions)
	{
		int dateConditionType = 0;
		if (reqOptions instanceof IDateGroupOptions)
		{
			IDateGroupOptions dateGroupOptions = (IDateGroupOptions) reqOptions;
			dateConditionType = EROMToJRCTypeUtility.convertDateCondition(
					dataType, dateGroupOptions.getDateCondition());
		}
		else if (reqOptions instanceof IBooleanGroupOptions)
		{
			dateConditionType = EROMToJRCTypeUtility.convertBooleanCondition(
					((IBooleanGroupOptions) reqOptions).getBooleanCondition());
		}
		return dateConditionType;
	}

	/**
	 * Resets the name format to the condition field and clears both formulas first, so formulas
	 * from earlier options never survive. A group-name formula with text then switches the name
	 * format to the formula value, and a sort-direction formula with text becomes the group-order
	 * formula.
	 */
	private static void applyConditionFormulas(IGroupOptions reqOptions,
			GroupOptionsDescription groupDescription)
	{
		GroupOptionsConditionFormulas groupOptionsConditionFormulas = reqOptions
				.getConditionFormulas();
		groupDescription.setNameFormat(GroupNameFormat.CONDITION_FIELD);
		groupDescription.setGroupNameFormulaDescription((FormulaDescription) null);
		groupDescription.setGroupOrderFormulaDescription((FormulaDescription) null);
		if (groupOptionsConditionFormulas == null)
			return;
		IDataConditionFormula formula;
		formula = groupOptionsConditionFormulas
				.getFormula(GroupOptionsConditionFormulaType.groupName);
		// A formula with null text is ignored, which leaves the reset values in place.
		if (formula != null && formula.getText() != null)
		{
			groupDescription.setNameFormat(GroupNameFormat.FORMULA_VALUE);
			FormulaDescription formDesc = new FormulaDescription(formula
					.getText(), EROMToJRCTypeUtility
					.convertFormulaSyntax(formula.getSyntax()),
					EROMToJRCTypeUtility.convertFormulaNullTreatment(formula
							.getFormulaNullTreatment()));
			groupDescription.setGroupNameFormulaDescription(formDesc);
		}
		formula = groupOptionsConditionFormulas
				.getFormula(GroupOptionsConditionFormulaType.sortDirection);
		if (formula != null && formula.getText() != null)
		{
			FormulaDescription formDesc = new FormulaDescription(formula
					.getText(), EROMToJRCTypeUtility
					.convertFormulaSyntax(formula.getSyntax()),
					EROMToJRCTypeUtility.convertFormulaNullTreatment(formula
							.getFormulaNullTreatment()));
			groupDescription.setGroupOrderFormulaDescription(formDesc);
		}

	}

	/**
	 * Builds the complete options description for a modified group, starting from the existing
	 * options. It resolves the new condition field, throwing when it is unknown, and stores it
	 * with its condition code. It then sets the sort direction and applies the same three helpers
	 * as insertGroup.
	 */
	public static GroupOptionsDescription buildDescription(
			ReportDocument reportDocument, IGroup reqGroup,
			com.dranetor.reports.reportdefinition.IGroupOptions oldRDGroupOptions,
			Locale locale)
	{
		IReportDefinition rptDefinition = reportDocument.getReportDefinition();
		IFieldManager fieldManager = rptDefinition.getFieldManager();
		GroupOptionsDescription description = new GroupOptionsDescription(
				oldRDGroupOptions);
		// find group field
		IField reqField = reqGroup.getConditionField();
		String fieldIdentifier = reqField.getFormulaForm();
		FieldDefinition existingField = fieldManager.getFieldByName(fieldIdentifier);
		if (existingField == null)
		{
			String formulaForm[] = { reqField.getFormulaForm() };
			throw new GeneralException("JRC00001825", "",
					JRCAdapterResources.getFactory(), "FieldNotFound", formulaForm);
		}
		// save condition field
		description.setGroupField(existingField);
		// get group options from group object
		IGroupOptions reqOptions = reqGroup.getOptions();
		// save date condition
		description.setSortIndex(getDateConditionType(existingField.getBaseValueType(),
				reqOptions));
		// save sort direction
		if (!oldRDGroupOptions.getConditionField().equals(
				existingField))
		{
			description.storeSortDirection(SortDirection.ascendingOrder);
		}
		else if (reqOptions instanceof ISpecifiedGroupOptions)
		{
			description.storeSortDirection(SortDirection.specifiedOrder);
		}
		else
		{
			if (description.getSortDirection() == SortDirection.specifiedOrder)
			{
				description
						.storeSortDirection(SortDirection.ascendingOrder);
			}
		}

		// preserve specified group options if it is defined
		fillSpecifiedOptions(reqOptions, description);

		// preserve hierarchical sort
		setHierarchy(fieldManager, reqOptions, description, locale);

		// preserve condition formulas
		applyConditionFormulas(reqOptions, description);

		return description;
	}

	/**
	 * Affected groups are those at or after the lower of the two indexes: moving 1 to 3 takes
	 * groups with index >= 1, and moving 3 to 1 takes groups with index >= 1 too. Equal indexes
	 * change nothing.
	 */
	private void adjustForMove(int fromIndex, int toIndex)
			throws CrystalException
		{
			if (fromIndex == toIndex)
				return;
			boolean docChanged = false;
			IReportDefinition rptDef = currentDocument.getReportDefinition();
			List<AreaPair.GroupAreaPair> areaPairs = ReportHelper
					.getGroupAreaPairs(rptDef);
			for (AreaPair.GroupAreaPair gap : areaPairs)
			{
				int groupIndex = gap.getGroupIndex();
				// Both areas of each affected pair are scanned, because summaries can sit in
				// either the header or the footer.
				if (((fromIndex < toIndex) && (groupIndex >= fromIndex))
						|| ((fromIndex > toIndex) && (groupIndex >= toIndex)))
				{
					// Adjust summaries in group header and footer sections if
					// the group
					// of these summaries is affected by move.
					adjustArea(gap.getPrimaryArea(), fromIndex, toIndex,
							groupIndex);
					adjustArea(gap.getSecondaryArea(), fromIndex, toIndex,
							groupIndex);
					docChanged = true;
				}
			}
			if (docChanged)
			{
				// Called once after all edits, and only if at least one pair was processed.
				rptDef.invalidateFieldsInUse();
			}
		}

    /**
     * Visits every report object in every section of the area; only field objects and text objects
     * with embedded fields are adjusted, and other kinds are skipped.
     */
    private void adjustArea(Area area, int fromIndex, int toIndex,
			int groupIndex) throws CrystalException
	{
		IFieldManager fieldManager = currentDocument.getReportDefinition()
				.getFieldManager();
		Iterator<Section> sectionIterator = area.getSections().iterator();
		while (sectionIterator.hasNext())
		{
			Section section = sectionIterator.next();
			List<ReportObject> areaObjects = section.getReportObjects();

			for (ReportObject reportObject : areaObjects)
			{
				if (reportObject instanceof FieldObject)
				{
					adjustFieldObject(fieldManager, (FieldObject) reportObject,
							fromIndex, toIndex, groupIndex);
				}
				else if (reportObject instanceof TextObject)
				{
					adjustTextObject(fieldManager, (TextObject) reportObject,
							fromIndex, toIndex, groupIndex);
				}
			}
		}
	}

	/**
	 * Rewrites a summary field object whose sort group index changes because groups moved.
	 * Non-summary fields, and summaries failing the isPercentage check, are left alone.
	 */
	private void adjustFieldObject(IFieldManager fieldManager, FieldObject fo,
			int fromIndex, int toIndex, int groupIndex) throws CrystalException
	{
		if (fo == null)
		{
			return;
		}
		FieldDefinition field = fo.getFieldDefinition();
		if (!(field instanceof SummaryFieldDefinition))
		{
			return;
		}
		SummaryFieldDefinition summaryField = (SummaryFieldDefinition) field;
		if (!summaryField.isPercentage())
		{
			return;
		}
		// The percentage level is 1-based while sort indexes are 0-based: level 2 gives sort index
		// 1, and a new sort index of 0 is written back as level 1.
		int sortIndex = summaryField.getPercentageLevel() - 1;
		int newSortIndex = remapIndex(fromIndex, toIndex, groupIndex, sortIndex);
		// Only the -2 "unchanged" result is skipped; -1 is valid and is written as level 0.
		if (newSortIndex < -1)
		{
			return;
		}
		// Every other summary property is copied from the current definition, so only the
		// percentage level changes.
		executeCommand(EditSummaryCommand.create(currentDocument, fo,
				summaryField.getOperation(), summaryField.getSecondField(), summaryField.getOperationParameter(),
				newSortIndex + 1, summaryField.getHierarchicalSummaryType()
						.isAcrossHierarchy(), summaryField.getSummaryType(), summaryField
						.getSummarizedField(), true, false));
	}

	/**
	 * Applies the same remapping to summary fields embedded in a text object's paragraphs. Each
	 * changed element gets a new summary definition from the field manager, with all other summary
	 * properties copied from the old one.
	 */
	private void adjustTextObject(IFieldManager fieldManager, TextObject to,
			int fromIndex, int toIndex, int groupIndex) throws CrystalException
	{
		if (to == null)
		{
			return;
		}
		TextDefinition textDefinition = to.getTextDefinition();
		int numParagraphs = textDefinition.paragraphCount();
		for (int i = 0; i < numParagraphs; i++)
		{
			List<ParagraphElement> elements = textDefinition.getParagraph(i).getElements();
			Iterator<ParagraphElement> it = elements.iterator();
			while (it.hasNext())
			{
				ParagraphElement elem = it.next();
				if (elem instanceof FieldElement)
				{
					FieldElement fe = (FieldElement) elem;
					FieldDefinition fd = fe.getFieldDefinition();
					if (fd instanceof SummaryFieldDefinition)
					{
						SummaryFieldDefinition sfd = (SummaryFieldDefinition) fd;
						if (sfd.isPercentage())
						{
							int sortIndex = sfd.getPercentageLevel() - 1;
							int newSortIndex = remapIndex(fromIndex, toIndex,
									groupIndex, sortIndex);
							// Only this element is skipped when its summary needs no change;
							// later elements and paragraphs are still checked.
							if (newSortIndex < -1)
							{
								continue;
							}
							SummaryFieldDefinition replacement = fieldManager
									.createHierarchicalSummaryField(sfd.getAreaPair(), sfd
											.getSummarizedField(), sfd.getOperation(),
											sfd.getSecondField(), sfd.getOperationParameter(), sfd
													.getHierarchicalSummaryType(),
											newSortIndex + 1, sfd.isPercentage());
							executeCommand(ChangeEmbeddedSummaryFieldDefinitionCommand
									.create(currentDocument, to, fe, replacement,
											true));
						}
					}
				}
			}
		}
	}
 /**
  * Worked cases for a summary at its own group's level: moving 2 to 0 with group 2 gives 0, and
  * moving 2 to 0 with group 1 gives 2. Moving 0 to 2 with group 1 gives 0.
  */
 private int remapIndex(int fromIndex, int toIndex, int groupIndex,
			int sortIndex)
	{
		// A summary field's calculation is maintained over all records within a
		// specified group.
		// When a group is moved the group indexes of all groups between the
		// original index and new index are
		// remapped. We need to remap summary sort indexes in a similar manner,
		// except in the case where
		// a summary's sort index is directly affected by the move, then we
		// should place the summary
		// right above of below the new group location.
		//
		// Using the old and new group indexes the summary's old
		// sortIndex will remap to a new sort index so the summaries within this
		// group
		// will maintain their original ordering and calculation intervals. If
		// the summary sort index
		// should be directly affected by the move, then it should be placed
		// immediately above
		// or below the new group index. A result of -2 means the summary is
		// left unchanged.

		int newSortIndex = -2;
		// Both assertions hold only when assertions are enabled. The second one means a summary
		// never refers to a level below its own group.
		assert groupIndex >= 0;
		assert groupIndex >= sortIndex;

		if (groupIndex == sortIndex)
		{
			if (groupIndex == fromIndex)
			{
				newSortIndex = toIndex;
			}
			else if (fromIndex > toIndex)
			{
				if (groupIndex >= toIndex && groupIndex < fromIndex)
				{
					newSortIndex = sortIndex + 1;
				}
			}
			else if ((fromIndex < toIndex) && (groupIndex > fromIndex)
					&& (groupIndex <= toIndex))
			{
				newSortIndex = sortIndex - 1;
			}
			return newSortIndex;
		}

		// when fromIndex > toIndex a group between the old and new location
		// is shifted up. Otherwise a group between the old and new location is
		// shifted down.
		if (fromIndex > toIndex)
		{
			// Moving up with this being the moved group: from 3 to 1 with sortIndex 2 gives 0, and
			// with toIndex 0 the result is -1, that is level 0.
			if (groupIndex == fromIndex)
			{
				if (sortIndex >= toIndex)
				{
					newSortIndex = toIndex - 1;
				}
			}
			else if (groupIndex > toIndex)
			{
				if (sortIndex == fromIndex)
				{
					newSortIndex = toIndex;
				}
				else if ((sortIndex >= toIndex) && (sortIndex < fromIndex))
				{
					newSortIndex = sortIndex + 1;
				}
			}
		}
		else
		{
			// Moving down: from 0 to 2 with sortIndex 1 gives 0, while sortIndex 0 in group 3
			// follows the moved group to 2.
			if ((sortIndex > fromIndex) && (sortIndex <= toIndex))
			{
				newSortIndex = sortIndex - 1;
			}
			else if (sortIndex == fromIndex)
			{
				if (groupIndex > toIndex)
				{
					newSortIndex = toIndex;
				}
				else if (groupIndex == (fromIndex + 1))
				{
					newSortIndex = fromIndex - 1;
				}
				else
				{
					newSortIndex = fromIndex;
				}
			}
		}

		return newSortIndex;
	}

	/**
	 * Deletion is remapped as a move of the removed group past the last index, with toIndex equal
	 * to the group count. Only groups after the removed one are adjusted. With 4 groups and group
	 * 1 deleted, a summary in group 3 at sortIndex 2 goes to 1, and one in group 2 at sortIndex 1
	 * goes to 0.
	 */
	private void adjustAfterRemove(int groupIndex) throws CrystalException
	{
		boolean docChanged = false;
		IReportDefinition rptDef = currentDocument.getReportDefinition();
		List<AreaPair.GroupAreaPair> areaPairs = ReportHelper.getGroupAreaPairs(rptDef);
		int numGroups = areaPairs.size();
		for (AreaPair.GroupAreaPair gap : areaPairs)
		{
			int gi = gap.getGroupIndex();
			if (gi > groupIndex)
			{
				// Attempt to adjust summary sort index when deleting a group
				// index.
				adjustArea(gap.getPrimaryArea(), groupIndex, numGroups, gi);
				adjustArea(gap.getSecondaryArea(), groupIndex, numGroups, gi);
				docChanged = true;
			}
		}
		if (docChanged)
		{
			rptDef.invalidateFieldsInUse();
		}
	}

}
