/*
 * Converts a report-definition SubreportObject into a new SDK ISubreportObject. The constructor is
 * private, so a builder is obtained only through the static create factory. convertSubreportObject
 * copies the common object properties and the on-demand settings. It then adds one SDK link per
 * parameter link, the font colour, both captions, the import location and the two caption
 * condition formulas built by buildConditionFormulas. The source object is only read; the result
 * is always a newly constructed SDK object.
 */
package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.reportdefinition.ParameterLinkItem;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SubreportProperties;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.SubreportLink;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulas;

import java.util.Iterator;

public class EROMSubreportObjectBuilder extends EROMBuilderBase
{
	public static EROMSubreportObjectBuilder create(ReportDocument pDocument)
	{
		return new EROMSubreportObjectBuilder(pDocument);
	}

	/**
	 * The on-demand caption comes from the properties' caption, while the preview tab caption set
	 * further down comes from the subreport text. Their condition formulas are paired the same way
	 * in buildConditionFormulas.
	 */
	public ISubreportObject convertSubreportObject( SubreportObject pSubreportObject)
	{
		com.dranetor.sdk.occa.report.definition.SubreportObject lSubreportObject = new com.dranetor.sdk.occa.report.definition.SubreportObject();

		ReportObjectBuilder.copyCommonProperties(pSubreportObject, lSubreportObject);

		lSubreportObject.setSubreportName(pSubreportObject.getSubreportName());
		lSubreportObject.setEnableOnDemand(pSubreportObject.isOnDemand());
		lSubreportObject.setOnDemandCaption(pSubreportObject.getSubreportProperties().getCaption());

		SubreportLinks lSubreportLinks = new SubreportLinks();
		ISubreportLink lSubreportLink;
		// One SubreportLink is created per ParameterLinkItem, in the source's iteration order. An
		// empty item list still yields an empty SubreportLinks, which is set on the result.
		for ( Iterator lParameterLinks =  pSubreportObject.getParameterLinks().getItems().iterator(); lParameterLinks.hasNext();)
		{
			ParameterLinkItem linkItem = ( ParameterLinkItem)lParameterLinks.next();
			lSubreportLink = new SubreportLink();

			lSubreportLink.setMainReportFieldName(linkItem.getLinkedField().getFormulaForm());
			// A link with no secondary field gets an empty subreport field name instead of null,
			// so every link carries a non-null name.
			if (null != linkItem.getSecondaryField())
			{
				lSubreportLink.setSubreportFieldName(linkItem.getSecondaryField().getFormulaForm());
			}
			else
			{
				lSubreportLink.setSubreportFieldName("");
			}
			lSubreportLink.setLinkedParameterName(linkItem.getParameterName());
			lSubreportLinks.add(lSubreportLink);
		}
		lSubreportObject.setSubreportLinks(lSubreportLinks);

		lSubreportObject.setSuppressBlankSubreport(pSubreportObject.getSubreportProperties().isSuppressIfBlank());
		lSubreportObject.setFontColor( ReportObjectBuilder.buildFontColor(pSubreportObject.getFontColourProperties()));
		lSubreportObject.setPreviewTabCaption(pSubreportObject.getSubreportProperties().getSubreportText());
		lSubreportObject.setSubreportObjectConditionFormulas(buildConditionFormulas(pSubreportObject.getSubreportProperties()));
		lSubreportObject.setImportLocation(pSubreportObject.getSubreportInfo().getReimportInfo().getReimportFileName());

		return lSubreportObject;
	}

	private EROMSubreportObjectBuilder(ReportDocument pDocument)
	{
		super(pDocument);
	}

	/**
	 * The tab caption formula is stored under previewTabCaption and the caption formula under
	 * onDemandCaption. This mirrors the plain caption pairing used in convertSubreportObject.
	 */
	private SubreportObjectConditionFormulas buildConditionFormulas(SubreportProperties subreportProperties)
	{
		SubreportObjectConditionFormulas formulas = new SubreportObjectConditionFormulas();

		IConditionFormula formula;
		formula = EROMFormulaFieldBuilder.createConditionFormula(subreportProperties.getTabCaptionFormula());
		formulas.setFormula( SubreportObjectConditionFormulaType.previewTabCaption, formula);

		formula = EROMFormulaFieldBuilder.createConditionFormula(subreportProperties.getCaptionFormula());
		formulas.setFormula( SubreportObjectConditionFormulaType.onDemandCaption, formula);

		return formulas;
	}
}
