/*
 * Builds the data definition for a report document by running sub-builders in a fixed sequence:
 * parameter fields, formula fields, groups, running totals, result fields, group and record sorts,
 * selection filters, custom functions and alerts. Each result is written onto one `DataDefinition`
 * instance. After most stages that instance is stored into the shared `reportInfoContext`, so
 * builders that run later and read the context see the stages already filled in. Result fields are
 * collected by walking the report's areas in print order and resolving each field or blob field
 * object's definition. Summary fields are created on demand, and each summary definition is
 * created only once.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.sdk.occa.report.data.Alert;
import com.dranetor.sdk.occa.report.data.AlertConditionFormulaType;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.DataDefinition;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IAlert;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.Sorts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DataDefinitionBuilder extends EROMBuilderBase
{
	/**
	 * Factory for the private constructor. The base class receives the document;
	 * `reportInfoContext` must be set on the builder before `build` runs, because every stage
	 * reads it.
	 */
	static DataDefinitionBuilder create(ReportDocument reportDocument)
	{
		return new DataDefinitionBuilder(reportDocument);
	}

	private DataDefinitionBuilder(ReportDocument document)
	{
		super(document);
	}

	/**
	 * Returns the same instance created below, filled stage by stage. The context's data
	 * definition is refreshed after most stages, so a stage that reads the context sees every
	 * field set before it.
	 */
	IDataDefinition build() throws ParameterException
	{
		IDataDefinition eromDataDefinition = new DataDefinition();

		{
			// Parameter fields are built first and placed on the context at once, ahead of every
			// other stage.
			EROMParameterFieldBuilder parameterBuilder = EROMParameterFieldBuilder.create(reportDocument, false, false);
			parameterBuilder.setReportInfoContext(reportInfoContext);
			eromDataDefinition.setParameterFields(parameterBuilder.getParameterFields());
			reportInfoContext.setDataDefinition(eromDataDefinition);
		}

		// One formula builder serves three stages: formula fields here, the three filters, and the
		// custom functions near the end.
		EROMFormulaFieldBuilder formulaBuilder = EROMFormulaFieldBuilder.create(reportDocument);

		eromDataDefinition.setFormulaFields(formulaBuilder.collectFormulaFields());
		reportInfoContext.setDataDefinition(eromDataDefinition);

		EROMGroupBuilder groupBuilder = EROMGroupBuilder.create(reportDocument);
		groupBuilder.setReportInfoContext(reportInfoContext);
		// Groups stay in a local variable because the group sorts built further down are attached
		// to these same objects.
		Groups groups = groupBuilder.buildGroups();
		eromDataDefinition.setGroups(groups);
		reportInfoContext.setDataDefinition(eromDataDefinition);

		RunningTotalBuilder runningTotalBuilder = RunningTotalBuilder.create(reportDocument);
		runningTotalBuilder.setReportInfoContext(reportInfoContext);
		eromDataDefinition.setRunningTotalFields(runningTotalBuilder.runningTotalFields());

		// Result fields are built only after parameters, formulas, groups and running totals are
		// already on the definition.
		eromDataDefinition.setResultFields(buildResultFields(reportDocument, reportInfoContext));
		reportInfoContext.setDataDefinition(eromDataDefinition);

		RecordSortBuilder recordSortBuilder = RecordSortBuilder.create(reportDocument);
		recordSortBuilder.setReportInfoContext(reportInfoContext);

		// Group `i` receives sort `i`, so `groupSorts` must return at least as many sorts as there
		// are groups, in the same group order. Example: with groups A and B, A gets sort 0 and B
		// gets sort 1.
		Sorts sorts = recordSortBuilder.groupSorts();
		// attach the sort at the same index to each group.
		int groupNumber = groups.size();
		for (int i = 0; i < groupNumber; i++)
		{
			groups.getGroup(i).setSort(sorts.getSort(i));
		}
		eromDataDefinition.setRecordSorts(recordSortBuilder.recordSorts());
		reportInfoContext.setDataDefinition(eromDataDefinition);

		// Record, group and saved-data filters all come from the formula builder created above.
		eromDataDefinition.setRecordFilter(formulaBuilder.buildRecordSelectionFilter());
		eromDataDefinition.setGroupFilter(formulaBuilder.buildGroupSelectionFilter());
		eromDataDefinition.setSavedDataFilter(formulaBuilder.buildFormulaFilter());
		reportInfoContext.setDataDefinition(eromDataDefinition);

		formulaBuilder.getCustomFunctions().copyTo(eromDataDefinition.getCustomFunctions(), true);
		reportInfoContext.setDataDefinition(eromDataDefinition);

		// The definition is always the `DataDefinition` created at the start, so this cast always
		// succeeds; `setAlerts` is reached through that concrete type.
		Alerts eromAlerts = buildAlerts(reportDocument, reportInfoContext);
		((DataDefinition) eromDataDefinition).setAlerts(eromAlerts);
		reportInfoContext.setDataDefinition(eromDataDefinition);

		return eromDataDefinition;
	}

	/**
	 * Collects the result fields of the field and blob field objects placed in the report areas,
	 * walking the areas from the report header to the report footer.
	 **/
	private Fields<IField> buildResultFields(ReportDocument jrcDocument, FetchReportInfoContext reportInfoContext)
	{
		// Holds the distinct resolved fields in first-seen order, following the area walk below.
		Fields eromResultFields = new Fields<IField>();

		IReportDefinition jrcRd = jrcDocument.getReportDefinition();

		// Build areas first set from report header area to report footer area with order.
		List<Area> areas = new ArrayList<Area>();
		{

			// With a root document and two groups, the list is: report header, page header, group
			// 1 header, group 2 header, detail, group 1 footer, group 2 footer, page footer,
			// report footer. That is nine areas; a non-root document gives seven. Footers follow
			// the same group order as the headers.
			AreaPair.ReportAreaPair areaPair = jrcRd.getReportAreaPair();
			// report header
			areas.add(areaPair.getPrimaryArea());

			// When isRoot() is true, the getPageAreaPair() pair is added just inside the report
			// header and again just inside the report footer, keeping the list symmetric.
			if (jrcDocument.isRoot())
			{
				areas.add(jrcRd.getPageAreaPair().getPrimaryArea());
			}

			// group headers
			for (AreaPair.GroupAreaPair groupAreaPair : ReportHelper.getGroupAreaPairs(jrcRd))
			{
				areas.add(groupAreaPair.getPrimaryArea());
			}

			// The getDetailAreaPair() pair sits between the group headers and the group footers;
			// only its first area is added.
			areas.add(jrcRd.getDetailAreaPair().getPrimaryArea());

			// group footers
			for (AreaPair.GroupAreaPair groupAreaPair : ReportHelper.getGroupAreaPairs(jrcRd))
			{
				areas.add(groupAreaPair.getSecondaryArea());
			}

			if (jrcDocument.isRoot())
			{
				areas.add(jrcRd.getPageAreaPair().getSecondaryArea());
			}

			// report footer
			areas.add(areaPair.getSecondaryArea());
		}

		// One summary builder is shared across the whole walk. `jrcSummaryFields` records the
		// definitions already turned into fields, so a summary placed twice is created once.
		SummaryFieldBuilder builder = SummaryFieldBuilder.create(jrcDocument);
		builder.setReportInfoContext(this.reportInfoContext);
		List<SummaryFieldDefinition> jrcSummaryFields = new ArrayList<SummaryFieldDefinition>();

		for (Area nextArea : areas)
		{
			for (Iterator sectionIterator = nextArea.getSections().iterator(); sectionIterator.hasNext();)
			{
				Section section = (Section) sectionIterator.next();

				for (Iterator reportObjectIterator = section.getReportObjects().iterator(); reportObjectIterator.hasNext();)
				{
					ReportObject nextreportObject = (ReportObject) reportObjectIterator.next();
					FieldDefinition itemdef = null;

					// Only field objects and blob field objects carry a field definition. Every
					// other report object leaves `itemdef` null and is skipped.
					if (nextreportObject instanceof FieldObject)
					{
						itemdef = ((FieldObject) nextreportObject).getFieldDefinition();
					}
					else if (nextreportObject instanceof BlobFieldObject)
					{
						itemdef = ((BlobFieldObject) nextreportObject).getFieldDefinition();
					}

					if (itemdef == null)
					{
						continue;
					}

					IField eromIField = null;

					// These five kinds are never created here; they are looked up in the context.
					// A failed lookup reaches the exception below.
					if (itemdef.isDatabaseField() || itemdef.isFormulaField() || itemdef.isSqlExpressionField() || itemdef.isParameterField() || itemdef.isRunningTotalField())
					{
						// These fields are expected to be known to the context already.
						eromIField = reportInfoContext.findField(itemdef);
					}
					else if (itemdef.isSummary())
					{
						SummaryFieldDefinition summaryFieldDef = (SummaryFieldDefinition) itemdef;

						// The membership test uses `contains`, so the check depends on the
						// definition's `equals`. A repeated summary is skipped entirely, because
						// its field was added on its first occurrence.
						if (jrcSummaryFields.contains(summaryFieldDef))
						{
							continue;
						}

						eromIField = builder.createSummaryField(summaryFieldDef);

						// When summary creation yields null, the object is skipped quietly. Only a
						// failed lookup of the five kinds above throws.
						if (eromIField == null)
						{
							continue;
						}

						// Add the summary field to the set of known field (just to make sure we
						// don't create more summary fields than we have to)
						jrcSummaryFields.add(summaryFieldDef);
					}
					else
					{
						continue;
					}

					// Reached only from the lookup branch. The message argument is the field's
					// formula form.
					if (eromIField == null)
					{
						String[] s = { itemdef.getFormulaForm() };
						throw new GeneralException("JRC00001749", "", JRCAdapterResources.getFactory(), "FieldNotFound", s);
					}

					// Deduplicates with `indexOf`. A field referenced by several objects keeps the
					// position of its first occurrence.
					if (eromResultFields.indexOf(eromIField) == -1)
					{
						eromResultFields.add(eromIField);
					}

				}
			}
		}

		return eromResultFields;
	}

	/**
	 * Builds one alert per enabled report alert, keeping the model's order. Each alert gets a
	 * name, a message and two typed formulas.
	 */
	private Alerts buildAlerts(ReportDocument jrcReportDocument, FetchReportInfoContext dcForFetch)
	{
		Alerts eromAlerts = new Alerts();

		IReportDefinition jrcRd = jrcReportDocument.getReportDefinition();

		// Only the enabled alerts are built: the set that countAlerts(false) counts.
		for (ReportAlert jrcAlert : jrcReportDocument.getDefinitionModel().getReportAlerts())
		{
			if (!jrcAlert.isEnabled())
			{
				continue;
			}
			IAlert eromAlert = null;
			eromAlert = new Alert();
			eromAlert.setName(jrcAlert.getName());
			// Always true at this point, because disabled alerts were skipped above.
			eromAlert.setEnable(jrcAlert.isEnabled());
			eromAlert.setMessage(jrcAlert.getMessage());

			// The message formula and the condition formula are converted the same way. Only the
			// type set on each tells them apart.
			IDataConditionFormula eromFormula = EROMFormulaFieldBuilder.createDataConditionFormula(jrcAlert.getMessageFormula());
			eromFormula.setConditionFormulaType(AlertConditionFormulaType.alertMessage);
			eromAlert.setAlertMessageFormula(eromFormula);

			eromFormula = EROMFormulaFieldBuilder.createDataConditionFormula(jrcAlert.getConditionFormula());
			eromFormula.setConditionFormulaType(AlertConditionFormulaType.alertCondition);
			eromAlert.setAlertConditionFormula(eromFormula);

			eromAlerts.add(eromAlert);
		}

		return eromAlerts;
	}
}
