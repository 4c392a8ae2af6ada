/*
 * Turns group requests (add, remove, move and modify a group) into report-definition commands,
 * each run through performCommand against the current request document. Adding decodes the
 * grouping field and inserts an area pair. It then builds one GroupOptionsDescription from the
 * specified, hierarchical and formula helpers, copies area and section names, heights and
 * properties from the incoming areas, and ends with the group sort. Removing and moving first
 * rewrite percentage summaries whose second group level shifts, then delete or reorder, then
 * refresh every percentage summary's second group area pair. The sort handler shares the request
 * document, which setRequestDocument forwards to it.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.dpom.GroupingType;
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
import com.dranetor.reports.reportdefinition.SetGroupAreaPairPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetSectionPropertiesCommand;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TextDefinition;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.sdk.occa.report.data.Filters;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulaType;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulas;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IHierarchicalOptions;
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

/**
 * Each instance edits the request document set on it and hands group sort changes to the sort
 * handler given at creation; instances come only from newHandler because the constructor is
 * private.
 */
public class GroupRequestHandler extends RequestHandlerBase {
	/**
	 * Receives the group sort after add, modify and move, and the request document on every
	 * setRequestDocument; it is used without a null check, so a null handler fails at first use.
	 */
	private SortRequestHandler jrcSortRequestHandler = null;

	public static GroupRequestHandler newHandler(ReportDocument doc,
			SortRequestHandler sortHandler) {
		return new GroupRequestHandler(doc, sortHandler);
	}

	private GroupRequestHandler(ReportDocument doc,
			SortRequestHandler sortHandler) {
		super(doc);
		this.jrcSortRequestHandler = sortHandler;
	}
	
	// Override the method to set request document in order to propagate the
	// request document to child handlers.
	@Override
	public void setRequestDocument(String id) {
		super.setRequestDocument(id);
		
		this.jrcSortRequestHandler.setRequestDocument(id);
	}

	/**
	 * Expects a property bag with "GroupIndex" (an Integer, where -1 appends), "Group" and
	 * "AreaPair" (two areas), and returns the index the new pair ends up at. The order matters:
	 * insert, then pair properties, then group options, then header and footer names and sections,
	 * then the sort, because every step after the insert looks up the pair just created.
	 */
	public int handleAddGroupAreaPairRequest(GenericRequest request)
			throws CrystalException {
		PropertyBag pb = (PropertyBag) request.getObject();
		int n = ((Integer) pb.get("GroupIndex")).intValue();
		IGroup group = (IGroup) pb.get("Group");
		Areas oeromAreas = (Areas) pb.get("AreaPair");
		// verify we have *Header* and *Footer* in the areapair passed in
		assert (oeromAreas.size() == 2) : "Area pair should have two areas "
				+ "- header and footer";

		IReportDefinition rd = requestDocument.getReportDefinition();
		IFieldManager fieldManager = rd.getFieldManager();

		// Identify the grouping field
		IField field = group.getConditionField();
		// The grouping field is looked up by its formula form; an unknown field stops the request
		// with a FieldNotFound error carrying that formula text, before anything is inserted.
		FieldDefinition fieldDef = fieldManager.decodeFieldSpec(field
				.getFormulaForm());
		if (fieldDef == null) {
			String arg[] = { field.getFormulaForm() };
			throw new GeneralException("JRC00001823", "",
					JRCAdapterResources.getFactory(), "FieldNotFound", arg);
		}

		// Identify the grouping condition on the field & the direction for new
		// group
		IGroupOptions oeromOptions = group.getOptions();
		// Stays 0 unless the options are date options, in which case the field's base value type
		// and the date condition pick the condition.
		int grpCondition = getGroupCondition(fieldDef.getBaseValueType(),
				oeromOptions);
		// Groups sort ascending by default; specified options switch to specified order so the
		// values follow the listed ranges.
		SortDirection dir = SortDirection.ascendingOrder;
		if (oeromOptions instanceof ISpecifiedGroupOptions) {
			// In the RAS, a report will have a group for each specified value,
			// So AddGroup will have to check if the group is specified, and if
			// so create groups for each value in the Specified Values List.
			dir = SortDirection.specifiedOrder;
		}

		// bother to check the enableRGH and enabeKGT properties
		IGroupAreaFormat gaf = (IGroupAreaFormat) oeromAreas.getArea(0)
				.getFormat();
		// Both flags come from the format of area 0, whether that is the header or the footer, and
		// are reused unchanged by the ChangeGroupOptionsCommand below.
		boolean enableRepeatGroupHeader = gaf.getEnableRepeatGroupHeader();
		boolean enableKeepGroupTogether = gaf.getEnableKeepGroupTogether();

		// Create the basic group
		performCommand(InsertGroupAreaPairCommand.CreateCommand(
				requestDocument, fieldDef, n, grpCondition, dir,
				enableRepeatGroupHeader, enableKeepGroupTogether, false));

		// Update the group that got added.
		List eromGroupAreaPairs = ReportHelper.getGroupAreaPairs(rd);
		// With -1 the new pair is the last one: if three pairs existed, there are four after the
		// insert and eromGroupN is 3; otherwise the requested index is used as is.
		int eromGroupN = n == -1 ? (eromGroupAreaPairs.size() - 1) : n;
		AreaPair.GroupAreaPair eromGroupAreaPair = (AreaPair.GroupAreaPair) eromGroupAreaPairs
				.get(eromGroupN);

		// Set appropriate properties of the group area pair
		Set s = ReportLayoutRequestHandler.GetGroupAreaPairPropertiesToModify(
				eromGroupAreaPair, gaf);
		// A command runs only when the returned set of properties to change is non-empty, so an
		// unchanged pair adds no command.
		if (s.size() > 0) {
			performCommand(SetGroupAreaPairPropertiesCommand.CreateCommand(
					requestDocument, eromGroupAreaPair, s));
		}

		// Set basic group options on the group
		GroupOptions eromOptions = eromGroupAreaPair.getGroupOptions();
		// The description starts from the inserted pair's options; the helpers below overwrite the
		// specified, hierarchical and formula parts before one command applies them all.
		GroupOptionsDescription godesc = new GroupOptionsDescription(
				eromOptions);

		// Update the specified group options
		updateSpecifiedGroupOptions(oeromOptions, godesc);

		// Set the hierarchical group options
		updateHierarchicalGroupOptions(fieldManager, oeromOptions, godesc,
				getPreferredViewingLocale());

		// Set Group Indent from DPOM group options
		int indent = this.getGroupIndent(oeromOptions);

		// Set formulas in the group description
		updateConditionFormulas(oeromOptions, godesc);

		// Passes the same repeat-header and keep-together flags that were given to the insert
		// command, plus the indent from the hierarchical options (0 without them).
		performCommand(ChangeGroupOptionsCommand.CreateCommand(requestDocument,
				godesc, enableRepeatGroupHeader, enableKeepGroupTogether,
				indent));

		// Map <oerom_Area, oerom_AreaFormat> to erom area header/footer
		IArea oheader;
		IArea ofooter;
		// The pair may arrive in either order: area 0 is the header only when its kind is
		// groupHeader, otherwise area 1 is taken as the header and area 0 as the footer.
		if (oeromAreas.getArea(0).getKind() == AreaSectionKind.groupHeader) {
			oheader = oeromAreas.getArea(0);
			ofooter = oeromAreas.getArea(1);
		} else {
			oheader = oeromAreas.getArea(1);
			ofooter = oeromAreas.getArea(0);
		}

		// Update Header Area Name
		Area eheader = eromGroupAreaPair.getHeader();
		AreaCode eheadercode = eheader.getAreaCode();
		String headername = oheader.getName();
		performCommand(ChangeAreaNameCommand.CreateCommand(requestDocument,
				eheadercode, headername));

		// Update Header Area Properties
		Set s1 = ReportLayoutRequestHandler.GetAreaPropertiesToModify(eheader,
				oheader.getFormat());
		if (s1.size() > 0) {
			performCommand(SetAreaPropertiesCommand.CreateCommand(
					requestDocument, eheader, s1));
		}

		// Now update header sections names, height and properties
		List eheader_sections = eheader.getSections();
		// Sections are matched by position, so inserted header section i takes the name, height
		// and changed properties of incoming section i; the size check runs only when assertions
		// are enabled.
		int nsections = eheader_sections.size();
		assert (nsections == oheader.getSections().size());
		for (int i = 0; i < nsections; i++) {
			Section eheadersection = (Section) eheader_sections.get(i);

			SectionCode eheadersectioncode = eheadersection.getSectionCode();
			ISection oheadersection = oheader.getSections().getSection(i);
			String sectionname = oheadersection.getName();
			performCommand(ChangeSectionNameCommand.CreateCommand(
					requestDocument, eheadersectioncode, sectionname));

			int sectionheight = oheadersection.getHeight();
			performCommand(ChangeSectionHeightCommand.CreateCommand(
					requestDocument, eheadersection, sectionheight));

			Set s2 = ReportLayoutRequestHandler.GetSectionPropertiesToModify(
					eheadersection, oheadersection.getFormat());
			// Only sections with a non-empty set of differing properties get a property command;
			// name and height commands run for every section.
			if (s2.size() > 0) {
				performCommand(SetSectionPropertiesCommand.CreateCommand(
						requestDocument, eheadersection, s2));
			}
		}

		// Update Footer Area Name
		Area efooter = eromGroupAreaPair.getFooter();
		AreaCode efootercode = efooter.getAreaCode();
		String footername = ofooter.getName();
		performCommand(ChangeAreaNameCommand.CreateCommand(requestDocument,
				efootercode, footername));

		// Update Footer Area Properties
		Set s3 = ReportLayoutRequestHandler.GetAreaPropertiesToModify(efooter,
				ofooter.getFormat());
		if (s3.size() > 0) {
			performCommand(SetAreaPropertiesCommand.CreateCommand(
					requestDocument, efooter, s3));
		}

		// Now update footer sections names, height and properties
		List efooter_sections = efooter.getSections();
		// The same positional matching as for the header, reusing nsections for the footer's own
		// count.
		nsections = efooter_sections.size();
		assert (nsections == ofooter.getSections().size());
		for (int i = 0; i < nsections; i++) {
			Section efootersection = (Section) efooter_sections.get(i);

			SectionCode efootersectioncode = efootersection.getSectionCode();
			ISection ofootersection = ofooter.getSections().getSection(i);
			String sectionname = ofootersection.getName();
			performCommand(ChangeSectionNameCommand.CreateCommand(
					requestDocument, efootersectioncode, sectionname));

			int sectionheight = ofootersection.getHeight();
			performCommand(ChangeSectionHeightCommand.CreateCommand(
					requestDocument, efootersection, sectionheight));

			Set s4 = ReportLayoutRequestHandler.GetSectionPropertiesToModify(
					efootersection, ofootersection.getFormat());
			if (s4.size() > 0) {
				performCommand(SetSectionPropertiesCommand.CreateCommand(
						requestDocument, efootersection, s4));
			}
		}

		// Update the group sort
		this.jrcSortRequestHandler.internalModifyGroupSort(eromGroupN, group);
		// The sort is applied only after the pair and its options exist, and it uses the resolved
		// index, not the raw -1.
		return eromGroupN;
	}

	/**
	 * Reads "GroupIndex" from the property bag. Percentage summaries are rewritten while the group
	 * numbers still show the old layout, then the pair is deleted, then every percentage summary
	 * refreshes its second group area pair.
	 */
	public void handleRemoveGroupAreaPairRequest(GenericRequest request)
			throws CrystalException {
		PropertyBag pb = (PropertyBag) request.getObject();
		int groupIndex = ((Integer) pb.get("GroupIndex")).intValue();
		// Uses the one-argument overload, which treats removal as moving the group past the last
		// pair.
		modifyPercentageSummaryFields(groupIndex);
		performCommand(DeleteGroupAreaPairCommand.CreateCommand(
				requestDocument, groupIndex));
		updatePercentageSummariesAfterRemoveMoveGroup();
	}

	public void handleModifyGroupRequest(ModifyObjectRequest request)
			throws CrystalException {
		// Construct the EROM Group Options for this group
		Groups oGroups = (Groups) request.getReqObject();
		// Entry 0 locates the existing group region by its group index; entry 1 carries the new
		// settings. Both entries must be present.
		IGroup oGroup1 = oGroups.getGroup(0);
		IGroup oGroup = oGroups.getGroup(1);
		IGroupRegion eGroupRegion = requestDocument.getReportDefinition().getGroupRegion(
				oGroup1.getGroupIndex());
		com.dranetor.reports.reportdefinition.IGroupOptions eGroupOptions = eGroupRegion.getGroupOptions();

		GroupOptionsDescription godesc = getGroupOptionsDescription(
				requestDocument, oGroup, eGroupOptions,
				getPreferredViewingLocale());

		// Set the fields in ChangeGroupOptionsCommand
		boolean enableRepetitionOnEachPage = eGroupRegion.getRepeatHeader();
		// Repeat-header and keep-together keep the values the region already has; only options,
		// indent and sort change.
		boolean enableNoSplit = eGroupRegion.getKeepGroupTogether();
		int indent = getGroupIndent(oGroup.getOptions());

		// Update the underlying EROM Model
		performCommand(ChangeGroupOptionsCommand.CreateCommand(requestDocument,
				godesc, enableRepetitionOnEachPage, enableNoSplit, indent));

		// Update the group sort
		this.jrcSortRequestHandler
				.internalModifyGroupSort(oGroup1.getGroupIndex(), oGroup);
	}

	/**
	 * Reads "From" and "To" as pair indexes. The list is reordered here and the whole new order is
	 * passed to the reorder command: with pairs [A, B, C], from 0 to 2, removing A gives [B, C]
	 * and adding at 2 gives [B, C, A].
	 */
	public void handleMoveGroupAreaPairRequest(GenericRequest request)
			throws CrystalException {
		PropertyBag pb = (PropertyBag) request.getObject();
		int from = ((Integer) pb.get("From")).intValue();
		int to = ((Integer) pb.get("To")).intValue();

		// Runs before the reorder because it compares each pair's group number against the old
		// indexes.
		modifyPercentageSummaryFields(from, to);
		IReportDefinition rd = requestDocument.getReportDefinition();
		List eromGroupAreaPairs = ReportHelper.getGroupAreaPairs(rd);
		eromGroupAreaPairs
				.add(to, eromGroupAreaPairs.remove(from));
		performCommand(ReorderGroupAreaPairCommand.CreateCommand(
				requestDocument, eromGroupAreaPairs));

		// Move the group sort information
		this.jrcSortRequestHandler.internalReorderGroupSort();
		// reorder happens after delete, so call update percentage after that
		updatePercentageSummariesAfterRemoveMoveGroup();
	}

	/**
	 * A group without hierarchical options gets indent 0; otherwise the indent comes from those
	 * options.
	 */
	private int getGroupIndent(IGroupOptions oeromOptions) {
		IHierarchicalOptions ialrOpts = oeromOptions
				.getHierarchicalOptions();
		if (ialrOpts == null) {
			// no hierarchical options, default to zero
			return 0;
		}
		return ialrOpts.getGroupIndent();
	}

	/**
	 * Only the concrete SpecifiedGroupOptions class takes the first branch; any other options
	 * clear the value ranges. With a null filter list the not-specified name is still set, but the
	 * ranges are left as they were.
	 */
	static void updateSpecifiedGroupOptions(IGroupOptions oeromOptions,
			GroupOptionsDescription godesc) {
		if (oeromOptions instanceof SpecifiedGroupOptions) {
			SpecifiedGroupOptions specifiedopts = (SpecifiedGroupOptions) oeromOptions;
			// Set the "Not Specified" group name
			godesc.setNotSpecifiedName(specifiedopts
					.getUnspecifiedValuesName());

			// Set the Value Ranges
			Filters filters = specifiedopts.getSpecifiedValueFilters();
			if (filters != null) {
				List<ValueRange> rangelist = new ArrayList<ValueRange>();
				// Each filter becomes one range built from its name and text, kept in filter
				// order.
				for (int i = 0, nfilters = filters.size(); i < nfilters; i++) {
					IFilter filter = filters.getFilter(i);
					ValueRange range = new ValueRange(filter.getName(), filter
							.getText());
					rangelist.add(range);

				}
				// The unspecified-values type is converted between the two enum types through its
				// int value.
				godesc.setValueRanges(new ValueRangeList(rangelist,
						UnspecifiedValuesType.fromInt(specifiedopts
								.getUnspecifiedValuesType().value())));
			}
		} else {
			// in case this was changed from a specified group
			godesc.setValueRanges(null);
		}
	}

	/**
	 * Has three outcomes: parent-field grouping with a decoded parent field, server hierarchy with
	 * its missing-node behaviour, or non-hierarchical with no parent field. If hierarchical
	 * sorting is on but neither grouping type matches, the description is left unchanged.
	 */
	private static void updateHierarchicalGroupOptions(
			IFieldManager fieldManager, IGroupOptions oeromOptions,
			GroupOptionsDescription godesc, Locale locale) {
		if (oeromOptions.isSortedHierarchically()) {
			IHierarchicalOptions ialrOpts = oeromOptions
					.getHierarchicalOptions();
			if (ialrOpts == null) {
				// We have been given hierarchical sorting on, but no other
				// details of how it is set.  So treat this as a no-op.
				return;
			}
			// Parent-field grouping is chosen only when a parent ID field is also given; with a
			// null parent field the code falls through to the server-hierarchy test.
			if (ialrOpts.getHierarchicalGroupingType() == GroupingType.parentFieldHierarchy.value()
					&& ialrOpts.getParentIDField() != null) {
				godesc.setGroupingType(GroupingType.parentFieldHierarchy);
				String formula = ialrOpts.getParentIDField()
						.getFormulaForm();
				FieldDefinition parentField = fieldManager
						.decodeFieldSpec(formula);
				// An undecodable parent field raises FieldNotFound after the grouping type has
				// already been set on the description.
				if (parentField == null) {
					String[] args = { formula };
					throw new GeneralException("JRC00001824", "",
							JRCAdapterResources.getFactory(), "FieldNotFound",
							args);
				}
				godesc.setParentIDField(parentField);
			} else if (ialrOpts.getHierarchicalGroupingType() == GroupingType.serverHierarchy.value()) {
				// Server Hierarchy
				godesc.setGroupingType(GroupingType.serverHierarchy);
				godesc.setExternalHierarchyMissingNodeBehaviour(ialrOpts
						.getExternalHierarchyMissingNodeBehaviour());
			}
		} else {
			// Clears the parent field so a group that was hierarchical loses its parent link.
			godesc.setGroupingType(GroupingType.nonHierarchical);
			godesc.setParentIDField(null);
		}
	}

	/**
	 * Returns 0 for any options that are not date options.
	 */
	private static int getGroupCondition(ValueType vt,
			IGroupOptions oeromOptions) {
		int grpcondition = 0;
		if (oeromOptions instanceof IDateGroupOptions) {
			IDateGroupOptions oKdto = (IDateGroupOptions) oeromOptions;
			grpcondition = EROMToJRCTypeUtility.convertToGroupCondition(vt,
					oKdto.getDateCondition());
		}
		return grpcondition;
	}

	/**
	 * The name format and both formulas are reset before anything is read, so a formula absent
	 * from the incoming options is removed from the group. Only the group-name and sort-direction
	 * formulas are copied, and a formula with null text counts as absent.
	 */
	private static void updateConditionFormulas(IGroupOptions oeromOptions,
			GroupOptionsDescription godesc) {
		GroupOptionsConditionFormulas oConditionFormulas = oeromOptions
				.getConditionFormulas();

		// Copy the DataConditionFormulas to the GroupOptionsDescription
		// JRC currently only supports the GROUP_NAME & SORT_DIRECTION
		// formulas.
		godesc.setGroupNameFormat(GroupNameFormat.useConditionField);
		godesc.setGroupNameFormulaDescription((FormulaDescription) null);
		godesc.setGroupSortOrderFormulaDescription(null);
		if (oConditionFormulas == null) {
			return;
		}
		IDataConditionFormula oFormula = oConditionFormulas
				.getFormula(GroupOptionsConditionFormulaType.groupName);
		if (oFormula != null) {
			if (oFormula.getText() != null) {
				// The name format switches to the formula value only when group-name text is
				// present; otherwise it stays on the condition field.
				godesc.setGroupNameFormat(GroupNameFormat.useFormulaValue);
				godesc
						.setGroupNameFormulaDescription(new FormulaDescription(
								oFormula.getText(),
								(EROMToJRCTypeUtility
										.convertToFormulaInfoSyntax(oFormula
												.getSyntax())),
								(EROMToJRCTypeUtility
										.convertToFormulaInfoNullTreatment(oFormula
												.getFormulaNullTreatment()))));
			}
		}
		oFormula = oConditionFormulas
				.getFormula(GroupOptionsConditionFormulaType.sortDirection);
		if (oFormula != null) {
			if (oFormula.getText() != null) {
				// The sort-direction formula changes only the formula description; the default
				// direction set elsewhere is left alone.
				godesc
						.setGroupSortOrderFormulaDescription(new FormulaDescription(
								oFormula.getText(),
								(EROMToJRCTypeUtility
										.convertToFormulaInfoSyntax(oFormula
												.getSyntax())),
								(EROMToJRCTypeUtility
										.convertToFormulaInfoNullTreatment(oFormula
												.getFormulaNullTreatment()))));
			}
		}
	}

	/**
	 * Starts from the group's current report-definition options and returns a description with the
	 * field, identifier, condition, direction, specified ranges, hierarchy and formulas replaced
	 * from the incoming group. An undecodable condition field raises FieldNotFound.
	 */
	public static GroupOptionsDescription getGroupOptionsDescription(
			ReportDocument doc, IGroup oGroup,
			com.dranetor.reports.reportdefinition.IGroupOptions eGroupOptions,
			Locale locale) {
		IReportDefinition rd = doc.getReportDefinition();
		IFieldManager fieldManager = rd.getFieldManager();

		GroupOptionsDescription godesc = new GroupOptionsDescription(
				eGroupOptions);

		IField oField = oGroup.getConditionField();
		FieldDefinition eField = fieldManager.decodeFieldSpec(oField
				.getFormulaForm());
		if (eField == null) {
			String[] arg = { oField.getFormulaForm() };
			throw new GeneralException("JRC00001825", "",
					JRCAdapterResources.getFactory(), "FieldNotFound", arg);
		}
		godesc.setConditionField(eField);
		godesc.setGroupIdentifier(oGroup.getGroupIdentifier());

		IGroupOptions oeromOptions = oGroup.getOptions();
		godesc.setCondition(getGroupCondition(eField.getBaseValueType(),
				oeromOptions));
		// We ask the DPOM group options what direction our group
		// should be sorted. If the conditionField has changed
		// then an ascending direction is the only one which is 
		// supported.
		if (!eGroupOptions.getConditionField().equals(eField)) {
			godesc.setDefaultDirection(SortDirection.ascendingOrder);
		} else if (oeromOptions instanceof ISpecifiedGroupOptions) {
			godesc.setDefaultDirection( SortDirection.specifiedOrder );
		} else if (godesc.getDefaultDirection() == SortDirection.specifiedOrder) {
			godesc.setDefaultDirection( SortDirection.ascendingOrder );	
		} // else leave direction as is
		updateSpecifiedGroupOptions(oeromOptions, godesc);

		// Set the hierarchical group options
		updateHierarchicalGroupOptions(fieldManager, oeromOptions, godesc,
				locale);

		updateConditionFormulas(oeromOptions, godesc);
		return godesc;
	}

	/**
	 * Percentage summaries in a moved group show a group #, we need to
	 * change that so that it has the same effect. 
	 * @throws CrystalException
	 */
	private void modifyPercentageSummaryFields(int fromIndex, int toIndex)
			throws CrystalException {
		// An unchanged index is ignored. Only pairs at or beyond the smaller of the two indexes
		// are visited: for a move from 1 to 3 that is pairs 1 and later, and for a move from 3 to
		// 1 also pairs 1 and later.
		if (fromIndex == toIndex)
			return;
		IReportDefinition iRep = requestDocument.getReportDefinition();

		List eromGroupAreaPairs = ReportHelper.getGroupAreaPairs(iRep);
		boolean fModifiedSummaryFields = false;
		Iterator groupAreaPairIterator = eromGroupAreaPairs.iterator();
		while (groupAreaPairIterator.hasNext()) {
			AreaPair.GroupAreaPair eromGroupAreaPair = (AreaPair.GroupAreaPair) groupAreaPairIterator
					.next();
			int groupN = eromGroupAreaPair.getGroupN();
			if ((fromIndex < toIndex && (groupN >= fromIndex)) ||
				(fromIndex > toIndex && (groupN >= toIndex))) {
				modifyPercentageSummaryFieldsInArea(eromGroupAreaPair
						.getHeader(), fromIndex, toIndex, groupN);
				modifyPercentageSummaryFieldsInArea(eromGroupAreaPair
						.getFooter(), fromIndex, toIndex, groupN);
				fModifiedSummaryFields = true;
			}
		}
		// Fields in use are invalidated once, and only if at least one pair was visited.
		if (fModifiedSummaryFields) {
			iRep.invalidateFieldsInUse();
		}
	}

	/**
	 * Looks at every report object in every section of the area. Field objects have their summary
	 * edited in place; text objects have each embedded summary element replaced. Other objects are
	 * skipped.
	 */
	private void modifyPercentageSummaryFieldsInArea(Area area, int fromIndex,
			int toIndex, int groupN) throws CrystalException {
		IReportDefinition iRep = requestDocument.getReportDefinition();
		IFieldManager mgr = iRep.getFieldManager();
		for (Iterator sectionIterator = area.getSections().iterator(); sectionIterator
				.hasNext();) {
			Section section = (Section) sectionIterator.next();
			for (ReportObject reportObject : section.getReportObjects()) {
				if (reportObject instanceof FieldObject) {
					modifyPercentageSummaryFieldObject(mgr,
							(FieldObject) reportObject, fromIndex, toIndex,
							groupN);
				} else if (reportObject instanceof TextObject) {
					modifyEmbeddedPercentageSummaryFieldDefinitions(mgr,
							(TextObject) reportObject, fromIndex, toIndex,
							groupN);
				}
			}
		}
	}

	private void modifyPercentageSummaryFieldObject(
			IFieldManager fieldManager, FieldObject field, int fromIndex,
			int toIndex, int groupN) throws CrystalException {
		// group # Starts from One, so for -ve i.e. for Report Summary Level
		// reduce the group#
		if (field == null)
			return;
		FieldDefinition fieldDef = field.getFieldDefinition();
		if (!(fieldDef instanceof SummaryFieldDefinition)) {
			return;
		}
		
		SummaryFieldDefinition summaryFieldDef = (SummaryFieldDefinition) fieldDef;
		if (!summaryFieldDef.isPercentageSummary()) {
			return;
		}

		// The stored second group level is 1-based, so it is made 0-based for the calculation. A
		// result below -1 means no change, and -1 means report level, which is stored back as 0.
		int endGroupN = calculateTargetGroupN(fromIndex, toIndex, groupN,
				summaryFieldDef.getSecondGroupLevelForPercentage() - 1);
		if (endGroupN < -1) {
			return;
		}

		// Recreates the summary with every attribute copied from the old definition except the
		// second group level.
		performCommand(EditSummaryCommand.CreateCommandInternal(requestDocument,
				field, summaryFieldDef.getSummaryOperation(), summaryFieldDef
						.getSecondSummarizedField(), summaryFieldDef
						.getSummaryOperationParameter(), endGroupN + 1,
				summaryFieldDef.getHierarchicalSummaryType()
						.isHierarchicalSummary(), summaryFieldDef
						.getSummaryType(), summaryFieldDef
						.getSummarizedField(), true, false));
	}

	/**
	 * Walks every element of every paragraph. For each percentage summary field element it asks
	 * the field manager for a summary with the adjusted level and swaps the element's definition
	 * in with a command; other elements are left as they are.
	 */
	private void modifyEmbeddedPercentageSummaryFieldDefinitions(
			IFieldManager fieldManager, TextObject textObject, int fromIndex,
			int toIndex, int groupN) throws CrystalException {
		if (textObject == null)
			return;
		TextDefinition textDef = textObject.getTextDefinition();
		int nParagraphs = textDef.getParagraphCount();
		for (int iParagraph = 0; iParagraph < nParagraphs; iParagraph++) {
			Iterator paragraphIterator = textDef.getNthParagraph(iParagraph)
					.getElements().iterator();
			while (paragraphIterator.hasNext()) {
				ParagraphElement paragraphElement = (ParagraphElement) paragraphIterator
						.next();
				if (paragraphElement instanceof FieldElement) {
					FieldElement fieldElem = (FieldElement) paragraphElement;
					FieldDefinition fieldDef = fieldElem.getFieldDefinition();
					if (fieldDef instanceof SummaryFieldDefinition) {
						SummaryFieldDefinition sumFieldDef = (SummaryFieldDefinition) fieldDef;
						if (sumFieldDef.isPercentageSummary()) {
							int endGroupN = calculateTargetGroupN(fromIndex,
									toIndex, groupN, sumFieldDef
											.getSecondGroupLevelForPercentage() - 1);
							// An out-of-range target skips only this element. Later paragraphs
							// and elements in the object are still checked.
							if (endGroupN < -1) {
								continue;
							}

							// All attributes come from the old definition; only the second group
							// level (the 0-based target plus one) differs.
							SummaryFieldDefinition newSumFieldDef = fieldManager
									.getSummaryField(sumFieldDef.getAreaPair(),
											sumFieldDef.getSummarizedField(),
											sumFieldDef.getSummaryOperation(),
											sumFieldDef
													.getSecondSummarizedField(),
											sumFieldDef
													.getSummaryOperationParameter(),
											sumFieldDef
													.getHierarchicalSummaryType(),
											endGroupN + 1, sumFieldDef
													.isPercentageSummary());
							performCommand(ChangeEmbeddedSummaryFieldDefinitionCommand
									.CreateCommand(requestDocument, textObject,
											fieldElem, newSumFieldDef, true));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the new 0-based percentage group level for a summary in pair groupN, or -2 when the
	 * level keeps its value. A removal arrives as a downward move to the pair count.
	 */
	private int calculateTargetGroupN(int fromIndex, int toIndex, int groupN,
			int percentageGroupN) {
		// -2 marks no change; callers skip any value below -1, because -1 is a real target that
		// means report level.
		int targetGroupN = -2;

		// Both checks run only with assertions enabled: a summary sits in a pair at or below its
		// percentage level.
		assert (groupN >= 0);
		assert (groupN >= percentageGroupN);

		// The summary field itself is moving
		if (groupN == percentageGroupN) {
			// The summary's own pair is its percentage group. The moved pair goes to toIndex; for
			// example, from 3 to 1 with groupN 3 gives 1.
			if (groupN == fromIndex) {
				targetGroupN = toIndex;
			} else if (fromIndex > toIndex) {
				// if summary field is between destination group and source
				// group, group# increases by one
				if (groupN >= toIndex && groupN < fromIndex)
					targetGroupN = percentageGroupN + 1;
			} else if (fromIndex < toIndex) {
				// A pair passed over by a downward move shifts up one: from 1 to 3 with groupN 2
				// gives 1.
				if (groupN > fromIndex && (groupN <= toIndex)) {
					targetGroupN = percentageGroupN - 1;
				}
			}
			return targetGroupN;
		}

		// Upward move with the summary deeper than its percentage level. Example from 3 to 1:
		// groupN 3 with level 2 gives 0, while groupN 4 gives 1 for level 3 and 3 for level 2.
		if (fromIndex > toIndex) {
			if (groupN == fromIndex) {
				if (percentageGroupN >= toIndex) {
					targetGroupN = toIndex - 1;
				}
			} else if (groupN > toIndex) {
				if (percentageGroupN == fromIndex) {
					targetGroupN = toIndex;
				} else if ((percentageGroupN >= toIndex)
						&& (percentageGroupN < fromIndex)) {
					targetGroupN = percentageGroupN + 1;
				}
			}
		} else {
			// Downward move or removal: a level passed over shifts up by one, so from 1 to 3 with
			// level 2 gives 1.
			if (percentageGroupN > fromIndex && (percentageGroupN <= toIndex)) {
				targetGroupN = percentageGroupN - 1;
			} else if (percentageGroupN == fromIndex) {
				// The percentage group itself moves down, from 1 to 3. groupN 5 gives 3, groupN 2
				// gives 0 because group 1 is taken out, and groupN 3 gives 1.
				if (groupN > toIndex)
					targetGroupN = toIndex;
				else if (groupN == fromIndex + 1)
					// minus one because fromIndex would be removed
					targetGroupN = fromIndex - 1;
				else
					// if group N < toIndex, means group is moving down
					targetGroupN = fromIndex;
			}
		}
		return targetGroupN;
	}

	/**
	 * Removal counts as a move of the removed index to the pair count, so the downward-move rules
	 * apply. Only pairs after the removed one are visited; the removed pair's own objects go with
	 * it.
	 */
	private void modifyPercentageSummaryFields(int fromGroupIndex)
			throws CrystalException {
		IReportDefinition iRep = requestDocument.getReportDefinition();

		boolean fModifiedSummaryFields = false;
		List eromGroupAreaPairs = ReportHelper.getGroupAreaPairs(iRep);
		int toIndex = eromGroupAreaPairs.size();
		Iterator groupAreaPairIterator = eromGroupAreaPairs.iterator();
		while (groupAreaPairIterator.hasNext()) {
			AreaPair.GroupAreaPair eromGroupAreaPair = (AreaPair.GroupAreaPair) groupAreaPairIterator
					.next();
			int groupN = eromGroupAreaPair.getGroupN();
			if (groupN > fromGroupIndex) {
				modifyPercentageSummaryFieldsInArea(eromGroupAreaPair
						.getHeader(), fromGroupIndex, toIndex, groupN);
				modifyPercentageSummaryFieldsInArea(eromGroupAreaPair
						.getFooter(), fromGroupIndex, toIndex, groupN);
				fModifiedSummaryFields = true;
			}
		}
		if (fModifiedSummaryFields) {
			iRep.invalidateFieldsInUse();
		}
	}


	/**
	 * removing or moving group doesn't automatically update the canonical name
	 * of the summary field, so it is needed to be update
	 */
	private void updatePercentageSummariesAfterRemoveMoveGroup() {
		IReportDefinition iRep = requestDocument.getReportDefinition();
		IFieldManager mgr = iRep.getFieldManager();
		// Visits every summary field the field manager holds, not just the ones rewritten above,
		// and refreshes each percentage summary.
		int sumFields = mgr.getNSummaryFields();
		for (int i = 0; i < sumFields; i++) {
			SummaryFieldDefinition sfd = mgr.getNthSummaryField(i);
			if (sfd.isPercentageSummary())
				sfd.updateSecondGroupAreaPairForPercentage();
		}
	}
}
