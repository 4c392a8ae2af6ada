/*
 * Converts a report-definition subreport object into the SDK's definition-model subreport object.
 * It copies the common report-object properties, then the name, on-demand settings, parameter
 * links, blank suppression, font colour, preview tab caption, caption condition formulas and
 * reimport path. Instances come only from newBuilder, since the constructor is private. build
 * reads everything from the subreport passed in, and a private helper converts its caption
 * formulas.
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

public class EROMSubreportObjectBuilder extends EROMBuilderBase {
    /**
     * Factory method creates a new <code>EROMSubreportObjectBuilder</code> instance.
     *
     * @param reportDocumentInstance reportDocumentInstance
     * @return a new <code>EROMSubreportObjectBuilder</code> instance.
     */
    public static EROMSubreportObjectBuilder newBuilder(ReportDocument reportDocumentInstance)
    {
        return new EROMSubreportObjectBuilder(reportDocumentInstance);
    }

    private EROMSubreportObjectBuilder(ReportDocument reportDocumentInstance)
    {
        super(reportDocumentInstance);
    }

    public ISubreportObject build(SubreportObject subreport)
    {
        com.dranetor.sdk.occa.report.definition.SubreportObject subreportObject = new com.dranetor.sdk.occa.report.definition.SubreportObject();
        // Copies the properties shared by all report objects first, so the subreport-specific
        // settings below are applied on top of them.
        EROMReportObjectBuilder.buildReportObject(subreport, subreportObject);
        subreportObject.setSubreportName(subreport.getSubreportName());

        subreportObject.setEnableOnDemand(subreport.isOnDemandSubreport());
        // The on-demand caption is copied whether or not on-demand is enabled.
        subreportObject.setOnDemandCaption(subreport.getSubreportProperties().getOnDemandName());

        SubreportLinks subreportLinks = new SubreportLinks();
        // Each parameter link item becomes one SubreportLink, kept in item order; a subreport with
        // no link items gets an empty link collection.
        for(ParameterLinkItem item : subreport.getParameterLinkObject().getLinkItems())
        {
            ISubreportLink link = new SubreportLink();
            // Linked fields are passed by their formula form rather than as field objects.
            link.setMainReportFieldName(item.getLinkingFieldDefinition().getFormulaForm());
            if(item.getLinkedFieldDefinition() != null)
            {
                link.setSubreportFieldName(item.getLinkedFieldDefinition().getFormulaForm());
            }
            else
            {
                // A link item with no linked subreport field still produces a link, with an empty
                // subreport field name, so its parameter name is kept.
                link.setSubreportFieldName("");
            }
            link.setLinkedParameterName(item.getParameterName());
            subreportLinks.add(link);
        }
        subreportObject.setSubreportLinks(subreportLinks);

        subreportObject.setSuppressBlankSubreport(subreport.getSubreportProperties().isSuppressIfBlank());

        subreportObject.setFontColor(EROMReportObjectBuilder.buildFontColor(subreport.getFontColour()));

        subreportObject.setPreviewTabCaption(subreport.getSubreportProperties().getTabName());

        // conditional formulas
        SubreportObjectConditionFormulas subreportObjectConditionFormulas = buildSubreportObjectConditionFormulas(subreport.getSubreportProperties());
        // Both the fixed captions set above and their condition formulas are stored; the formulas
        // come from the same subreport properties.
        subreportObject.setSubreportObjectConditionFormulas(subreportObjectConditionFormulas);


        // The reimport location is the path held by the embedded subreport document.
        subreportObject.setReimportLocation(subreport.getSubreportDocument().getSubReportPath());

        return subreportObject;
    }

    /**
     * Builds a formula set with two entries, the preview tab caption and the on-demand caption,
     * each converted from the matching formula in the properties.
     */
    private SubreportObjectConditionFormulas buildSubreportObjectConditionFormulas(SubreportProperties props)
    {
        SubreportObjectConditionFormulas cfs = new SubreportObjectConditionFormulas();
        
        // Preview Tab Caption
        IConditionFormula previewTabCaptionFormula = EROMFormulaFieldBuilder.buildConditionFormula(props.getTabNameFormula());
        cfs.setFormula(SubreportObjectConditionFormulaType.previewTabCaption, previewTabCaptionFormula);

        // On-demand caption
        IConditionFormula onDemandCaptionFormula = EROMFormulaFieldBuilder.buildConditionFormula(props.getOnDemandNameFormula());
        cfs.setFormula(SubreportObjectConditionFormulaType.onDemandCaption, onDemandCaptionFormula);

        return cfs;
    }
}
