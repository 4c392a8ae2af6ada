/*
 * Converts the document's report definition into a new IReportDefinition whose Areas list holds,
 * in order, the report header, the page header, every group header, the detail area, every group
 * footer in reverse, the report footer and the page footer. Each area gets a format built from its
 * section properties and a Sections list. Each section gets its own format and the report objects
 * converted by ReportObjectBuilder. buildReportDefinition is the only entry point, and it must
 * hand the inherited reportInfoContext to that converter before any section is built. Area and
 * section formats each get their own condition-formula set from the same property-to-formula
 * mapping.
 */
package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.sdk.occa.report.definition.Area;
import com.dranetor.sdk.occa.report.definition.AreaFormat;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.DetailAreaFormat;
import com.dranetor.sdk.occa.report.definition.GroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IAreaFormat;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.IDetailAreaFormat;
import com.dranetor.sdk.occa.report.definition.IGroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.IPageAreaFormat;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISectionFormat;
import com.dranetor.sdk.occa.report.definition.PageAreaFormat;
import com.dranetor.sdk.occa.report.definition.ReportDefinition;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.SectionAreaFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SectionAreaFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.SectionFormat;
import com.dranetor.sdk.occa.report.definition.Sections;

import java.util.Iterator;
import java.util.List;

/**
 * Package-private builder reached only through create, which also makes the object converter for
 * the same document.
 */
class ReportDefinitionBuilder extends EROMBuilderBase
{
	/**
	 * Converts every ReportObject found in a section; it is bound to the document in the
	 * constructor and gets the report info context at the start of each buildReportDefinition
	 * call.
	 */
	private ReportObjectBuilder objectConverter = null;

	/* package */static ReportDefinitionBuilder create(ReportDocument doc)
	{
		return new ReportDefinitionBuilder(doc);
	}

	private ReportDefinitionBuilder(ReportDocument doc)
	{
		super(doc);
		objectConverter = ReportObjectBuilder.create(doc);
	}

	/**
	 * Builds the area list in a fixed nesting order; for example a root document with two groups
	 * yields 1 + 1 + 2 + 1 + 2 + 1 + 1 = 9 areas, and a non-root document yields 7 because both
	 * page areas are skipped.
	 */
	IReportDefinition buildReportDefinition()
	{
		// Set first because buildSection, reached from every build call below, delegates each
		// report object to this converter.
		objectConverter.setReportInfoContext(reportInfoContext);

		IReportDefinition reportDefinition = new ReportDefinition();

		com.dranetor.reports.reportdefinition.IReportDefinition jrcReportDefinition = reportDocument
				.getReportDefinition();
		Areas newAreas = new Areas();
		boolean areaIsNeverDisplayed = false;
		// page header and page footer are left out when the document has no page areas
		if (!reportDocument.isRoot())
		{
			areaIsNeverDisplayed = true;
		}

		com.dranetor.reports.reportdefinition.AreaPair.ReportAreaPair reportAreaPair = jrcReportDefinition
				.getReportAreaPair();
		newAreas.add(buildArea(reportAreaPair.getPrimaryArea()));

		if (!areaIsNeverDisplayed)
		{
			newAreas.add(buildArea(jrcReportDefinition.getPageAreaPair()
					.getPrimaryArea()));
		}

		// Group headers are added in the order the helper returns the group pairs.
		for (Iterator iter = ReportHelper.getGroupAreaPairs(jrcReportDefinition)
				.iterator(); iter.hasNext();)
		{
			AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair) iter
					.next();
			newAreas.add(buildGroupArea(groupAreaPair, true));
		}

		newAreas.add(buildDetailArea(jrcReportDefinition.getDetailAreaPair()));

		// Footers run from the last group pair to the first so they close in reverse of the
		// headers; with groups A and B the areas read A header, B header, detail, B footer, A
		// footer, using index i - 1 as i counts down from size to 1.
		List list = ReportHelper.getGroupAreaPairs(jrcReportDefinition);
		int size = list.size();
		for (int i = size; i > 0; i--)
		{
			newAreas.add(buildGroupArea(
					(AreaPair.GroupAreaPair) list.get(i - 1), false));
		}

		// Report footer comes before the page footer, mirroring the header order at the top of the
		// list.
		newAreas.add(buildArea(reportAreaPair.getSecondaryArea()));
		if (!areaIsNeverDisplayed)
		{
			newAreas.add(buildArea(jrcReportDefinition.getPageAreaPair()
					.getSecondaryArea()));
		}

		reportDefinition.setAreas(newAreas);

		return reportDefinition;
	}

	/**
	 * The header flag picks the primary area and groupHeader kind, or the secondary area and
	 * groupFooter kind. Keep-together and repeat-header come from the pair, not the area, so a
	 * group's header and footer carry the same two values.
	 */
	private IArea buildGroupArea(AreaPair.GroupAreaPair groupAreaPair,
			boolean header)
	{
		IArea newArea = new Area();

		com.dranetor.reports.reportdefinition.Area jrcGroupArea = header ? groupAreaPair
				.getPrimaryArea()
				: groupAreaPair.getSecondaryArea();

		newArea.setName(jrcGroupArea.getName());
		newArea.setKind(header ? AreaSectionKind.groupHeader
				: AreaSectionKind.groupFooter);

		IGroupAreaFormat newAreaFormat = new GroupAreaFormat();

		applyAreaFormat(newAreaFormat, jrcGroupArea.getSectionProperties());
		newAreaFormat.setEnableKeepGroupTogether(groupAreaPair
				.isKeepTogether());
		newAreaFormat.setEnableRepeatGroupHeader(groupAreaPair
				.isRepeatHeader());

		newArea.setFormat(newAreaFormat);

		newArea.setSections(buildSections(jrcGroupArea));

		return newArea;
	}

	/**
	 * Builds the detail area from the pair's primary area only; the multi-column settings come
	 * from the document-wide MultiColumnInfo, not from the area.
	 */
	private IArea buildDetailArea(AreaPair.DetailAreaPair detailArea)
	{
		IArea newArea = new Area();

		com.dranetor.reports.reportdefinition.Area jrcDetailArea = detailArea
				.getPrimaryArea();

		newArea.setName(jrcDetailArea.getName());
		newArea.setKind(AreaSectionKind.detail);

		IDetailAreaFormat newAreaFormat = new DetailAreaFormat();
		applyAreaFormat(newAreaFormat, jrcDetailArea.getSectionProperties());

		// Multiple-column formatting is switched on whenever the detail area has report objects.
		// Without objects, the width, gaps, direction and group flag stay as DetailAreaFormat
		// creates them.
		boolean enableMultiColumnReport = jrcDetailArea.hasReportObjects();
		newAreaFormat.setEnableMultipleColumnFormatting(enableMultiColumnReport);
		if (enableMultiColumnReport)
		{
			MultiColumnInfo multiColumnInfo = reportDocument.getReportDefinition()
					.getMultiColumnInfo();
			newAreaFormat
					.setEnableFormatGroupWithMultipleColumn(multiColumnInfo
							.isFormatGroupsWithMultipleColumns());
			newAreaFormat.setDetailWidth(multiColumnInfo.getDetailWidth());
			newAreaFormat.setHorizontalGap(multiColumnInfo.getHorizontalGap());
			newAreaFormat.setVerticalGap(multiColumnInfo.getVerticalGap());
			newAreaFormat
					.setDetailPrintDirection(JRCToEROMTypeUtility
							.convertDetailPrintDirection(multiColumnInfo
									.getDirection()));
		}

		newArea.setFormat(newAreaFormat);
		newArea.setSections(buildSections(jrcDetailArea));

		return newArea;
	}

	/**
	 * Handles only report and page areas, choosing header or footer kind from isHeader. Any other
	 * pair kind fails the assertion when assertions are enabled and otherwise returns null.
	 */
	private IArea buildArea(com.dranetor.reports.reportdefinition.Area jrcArea)
	{
		IArea newArea = new Area();

		newArea.setName(jrcArea.getName());

		IAreaFormat newAreaFormat = null;

		SectionProperties sectionProperties = jrcArea.getSectionProperties();

		switch (jrcArea.getAreaPairKind())
		{
		case report:
			newArea.setKind(jrcArea.isHeader() ? AreaSectionKind.reportHeader
					: AreaSectionKind.reportFooter);
			newAreaFormat = new AreaFormat();
			break;
		case page:
			IPageAreaFormat newPageAreaFormat = new PageAreaFormat();
			if (jrcArea.isHeader())
			{
				newArea.setKind(AreaSectionKind.pageHeader);
			}
			else
			{
				newArea.setKind(AreaSectionKind.pageFooter);
				// Reserve-minimum-page-footer exists only on the page footer, so the page header
				// keeps the PageAreaFormat default.
				newPageAreaFormat
						.setEnableReserveMinimumPageFooter(sectionProperties
								.isReserveMinimumPageFooter());
			}
			newAreaFormat = newPageAreaFormat;
			break;
		default:
			assert false;
			return null;
		}

		// Applied after the switch so both format types get the common flags and condition
		// formulas.
		applyAreaFormat(newAreaFormat, sectionProperties);

		newArea.setFormat(newAreaFormat);
		newArea.setSections(buildSections(jrcArea));

		return newArea;
	}

	/**
	 * Converts the area's sections one by one, keeping their order.
	 */
	private Sections buildSections(com.dranetor.reports.reportdefinition.Area jrcArea)
	{
		Sections newSections = new Sections();
		Section jrcSection = null;
		for (Iterator iter = jrcArea.getSections()
				.iterator(); iter.hasNext();)
		{
			jrcSection = (Section) iter.next();
			newSections.add(buildSection(jrcSection));
		}

		return newSections;
	}

	/**
	 * The section's kind comes from its own pair kind and header flag through toAreaSectionKind,
	 * not from the enclosing area. Report objects, format, height and width are copied after it.
	 */
	private ISection buildSection(Section jrcSection)
	{
		ISection newSection = new com.dranetor.sdk.occa.report.definition.Section();
		newSection
				.setKind(toAreaSectionKind(jrcSection.getAreaPairKind(), jrcSection
						.isHeaderSection()));
		newSection.setName(jrcSection.getName());

		ReportObjects newReportObjects = new ReportObjects();
		for (Iterator iter = jrcSection.getReportObjects()
				.iterator(); iter.hasNext();)
		{
			newReportObjects.add(objectConverter
					.buildReportObject((ReportObject) iter.next()));
		}
		newSection.setReportObjects(newReportObjects);

		newSection.setFormat(buildSectionFormat(jrcSection.getSectionProperties()));

		newSection.setHeight(jrcSection.getHeight());
		newSection.setWidth(jrcSection.getWidth());

		return newSection;
	}

	/**
	 * Copies the seven area-level flags and a fresh condition-formula set; the source's hide-area
	 * flag becomes the hide-for-drill-down flag.
	 */
	private void applyAreaFormat(IAreaFormat newAreaFormat,
			SectionProperties sectionProperties)
	{
		newAreaFormat.setEnableKeepTogether(sectionProperties
				.isKeepTogether());
		newAreaFormat
				.setEnableNewPageBefore(sectionProperties
						.isNewPageBefore());
		newAreaFormat
				.setEnableNewPageAfter(sectionProperties
						.isNewPageAfter());
		newAreaFormat
				.setEnableHideForDrillDown(sectionProperties
						.isHideArea());
		newAreaFormat
				.setEnablePrintAtBottomOfPage(sectionProperties
						.isPrintAtBottomOfPage());
		newAreaFormat.setEnableSuppress(sectionProperties
				.isSuppressed());
		newAreaFormat
				.setEnableResetPageNumberAfter(sectionProperties
						.isResetPageNAfter());

		newAreaFormat
				.setConditionFormulas(buildConditionFormulas(sectionProperties));
	}

	/**
	 * Besides the flags shared with the area format, it copies suppress-if-blank, underlay,
	 * relative positions, background colour and CSS class. It calls buildConditionFormulas again,
	 * so a section never shares a formula set object with its area.
	 */
	private ISectionFormat buildSectionFormat(SectionProperties sectionProperties)
	{
		ISectionFormat newSectionFormat = new SectionFormat();

		newSectionFormat.setEnableKeepTogether(sectionProperties
				.isKeepTogether());
		newSectionFormat.setEnableNewPageBefore(sectionProperties
				.isNewPageBefore());
		newSectionFormat.setEnableNewPageAfter(sectionProperties
				.isNewPageAfter());
		newSectionFormat
				.setEnablePrintAtBottomOfPage(sectionProperties
						.isPrintAtBottomOfPage());
		newSectionFormat
				.setEnableResetPageNumberAfter(sectionProperties
						.isResetPageNAfter());
		newSectionFormat.setEnableSuppress(sectionProperties
				.isSuppressed());
		newSectionFormat.setEnableSuppressIfBlank(sectionProperties
				.isSuppressBlankSection());
		newSectionFormat
				.setEnableUnderlaySection(sectionProperties
						.isUnderlaySection());
		newSectionFormat
				.setEnableRelativePositions(sectionProperties
						.isRelativePositions());

		// colorOrTransparent is applied to the background colour before it is stored.
		newSectionFormat
				.setBackgroundColor(JRCToEROMTypeUtility
						.colorOrTransparent(sectionProperties
								.getBackgroundColour()));
		newSectionFormat.setCssClass(sectionProperties
				.getCssClass());
		newSectionFormat
				.setConditionFormulas(buildConditionFormulas(sectionProperties));

		return newSectionFormat;
	}

	/**
	 * Sets one formula for each of eleven condition types, each from its matching getter through
	 * EROMFormulaFieldBuilder.createConditionFormula. Every type is set on every call, whether or
	 * not the property has a formula. Area formats get the same eleven, including underlay and
	 * suppress-if-blank.
	 */
	private SectionAreaFormatConditionFormulas buildConditionFormulas(SectionProperties sectionProperties)
	{
		SectionAreaFormatConditionFormulas newConditionFormulas = new SectionAreaFormatConditionFormulas();

		// Both locals are reused for each formula type below in turn.
		IConditionFormula newFormula = null;
		FormatFormulaFieldDefinition formulaField = null;

		formulaField = sectionProperties.getBackgroundColourFormula();
		newFormula = EROMFormulaFieldBuilder.createConditionFormula(formulaField);
		newConditionFormulas
				.setFormula(
						SectionAreaFormatConditionFormulaType.backgroundColor,
						newFormula);

		formulaField = sectionProperties.getHideAreaFormula();
		newFormula = EROMFormulaFieldBuilder.createConditionFormula(formulaField);
		newConditionFormulas
				.setFormula(
						SectionAreaFormatConditionFormulaType.enableHideForDrillDown,
						newFormula);

		formulaField = sectionProperties.getKeepTogetherFormula();
		newFormula = EROMFormulaFieldBuilder.createConditionFormula(formulaField);
		newConditionFormulas
				.setFormula(
						SectionAreaFormatConditionFormulaType.enableKeepTogether,
						newFormula);

		formulaField = sectionProperties.getNewPageAfterFormula();
		newFormula = EROMFormulaFieldBuilder.createConditionFormula(formulaField);
		newConditionFormulas
				.setFormula(
						SectionAreaFormatConditionFormulaType.enableNewPageAfter,
						newFormula);

		formulaField = sectionProperties.getNewPageBeforeFormula();
		newFormula = EROMFormulaFieldBuilder.createConditionFormula(formulaField);
		newConditionFormulas
				.setFormula(
						SectionAreaFormatConditionFormulaType.enableNewPageBefore,
						newFormula);

		formulaField = sectionProperties.getPrintAtBottomOfPageFormula();
		newFormula = EROMFormulaFieldBuilder.createConditionFormula(formulaField);
		newConditionFormulas
				.setFormula(
						SectionAreaFormatConditionFormulaType.enablePrintAtBottomOfPage,
						newFormula);

		formulaField = sectionProperties.getResetPageNAfterFormula();
		newFormula = EROMFormulaFieldBuilder.createConditionFormula(formulaField);
		newConditionFormulas
				.setFormula(
						SectionAreaFormatConditionFormulaType.enableResetPageNumberAfter,
						newFormula);

		formulaField = sectionProperties.getSuppressFormula();
		newFormula = EROMFormulaFieldBuilder.createConditionFormula(formulaField);
		newConditionFormulas
				.setFormula(
						SectionAreaFormatConditionFormulaType.enableSuppress,
						newFormula);

		formulaField = sectionProperties.getSuppressBlankSectionFormula();
		newFormula = EROMFormulaFieldBuilder.createConditionFormula(formulaField);
		newConditionFormulas
				.setFormula(
						SectionAreaFormatConditionFormulaType.enableSuppressIfBlank,
						newFormula);

		formulaField = sectionProperties.getUnderlaySectionFormula();
		newFormula = EROMFormulaFieldBuilder.createConditionFormula(formulaField);
		newConditionFormulas
				.setFormula(
						SectionAreaFormatConditionFormulaType.enableUnderlaySection,
						newFormula);

		formulaField = sectionProperties.getCssClassFormula();
		newFormula = EROMFormulaFieldBuilder.createConditionFormula(formulaField);
		newConditionFormulas
				.setFormula(
						SectionAreaFormatConditionFormulaType.cssClass,
						newFormula);

		return newConditionFormulas;
	}

	/**
	 * Maps a pair kind plus header flag to the section kind; detail ignores the flag. Any other
	 * kind logs an error and throws IllegalArgumentException, which propagates out of
	 * buildReportDefinition.
	 */
	private AreaSectionKind toAreaSectionKind(AreaPairKind areaPairKind, boolean header)
	{
		switch (areaPairKind)
		{
		case report:
			return (header ? AreaSectionKind.reportHeader
					: AreaSectionKind.reportFooter);

		case page:
			return (header ? AreaSectionKind.pageHeader
					: AreaSectionKind.pageFooter);

		case group:
			return (header ? AreaSectionKind.groupHeader
					: AreaSectionKind.groupFooter);

		case detail:
			return AreaSectionKind.detail;

		default:
			logger.error("Cannot map unknown area pair kind");
			throw new IllegalArgumentException();
		}
	}
}
