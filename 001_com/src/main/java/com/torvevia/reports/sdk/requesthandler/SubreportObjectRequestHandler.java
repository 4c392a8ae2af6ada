package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.builder.EROMParameterFieldBuilder;
import com.torvevia.reports.sdk.builder.EROMSubreportObjectBuilder;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.ChangeSubreportLinkCommand;
import com.dranetor.reports.reportdefinition.DeleteSubreportLinkCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.NewSubreportLinkCommand;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterLinkItem;
import com.dranetor.reports.reportdefinition.ParameterLinkObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.SetSubreportObjectInfoCommand;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SubreportProperties;
import com.dranetor.reports.reportdefinition.SubreportPropertiesEnum;
import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulas;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Handles requests on subreport objects in the main report. Only modification is supported here;
 * a subreport is inserted through ReportDocumentRequestHandler, which also uses the three update
 * steps (object info, links, format) when a subreport is re-imported into an existing object.
 */
class SubreportObjectRequestHandler extends ReportObjectUpdater
{
    /**
     * Factory only; the constructor stays private so handlers are always made through here.
     */
    public static SubreportObjectRequestHandler create(ReportDocument mainDocument)
    {
        return new SubreportObjectRequestHandler(mainDocument);
    }

    private SubreportObjectRequestHandler(ReportDocument mainDocument)
    {
        super(mainDocument);
    }

    /**
     * Inserting subreport objects is not supported by this handler; this method asserts and always
     * throws UnsupportedOperationException.
     */
    @Override
    public IXMLSerializable buildResponse(GenericRequest request) throws CrystalException
    {
        assert (false);
        // Insert requests for subreport objects must not reach this handler.
        throw new UnsupportedOperationException();
    }

    /**
     * Modifies a subreport object in the main report by synchronising its properties, formatting
     * and links with the new object in the request. The result bag carries the subreport's record
     * selection formula text ("NewFormulaText"), the request's links with any generated parameter
     * names ("UpdateSubreportLinks"), the rebuilt object ("ModifyGeneric_ResultObject") and the
     * subreport's parameter fields ("ParameterFields").
     */
    @Override
    public IXMLSerializable buildFormatResponse(GenericRequest request) throws CrystalException
    {
        // Subreport objects live in the main report.
        selectSubreport("");

        PropertyBag args = (PropertyBag) request.getObject();
        // The request object is cloned before it is used. Link updates such as generated parameter
        // names go to the clone that is returned.
        ISubreportObject newObj = (ISubreportObject) ((IClone) args.get("ModifyGeneric_NewObject")).clone(true);
        String oldName = args.getStringValue("ModifyGeneric_OldName");
        // The object is looked up by its old name, since the request may rename it.
        SubreportObject subRepObj = (SubreportObject) getReportObjectByName(oldName);

        updateSubreportObject(newObj, subRepObj);
        updateSubreportFormat(subRepObj, newObj);
        updateSubreportLinks(subRepObj, newObj);

        PropertyBag result = new PropertyBag();
        ReportDocument outDoc = subRepObj.getSubreportDocument();
        FormulaFieldDefinition selectionFormula = outDoc.getReportDefinition().getRecordSelectionFormula();
        String formulaText = selectionFormula == null ? null : selectionFormula.getFormulaText();
        // A null selection formula is returned as an empty string, so the result always carries text.
        if (formulaText == null) formulaText = "";
        result.put("NewFormulaText", formulaText);
        result.put("UpdateSubreportLinks", ((com.dranetor.sdk.occa.report.definition.SubreportObject) newObj).getSubreportLinks());
        result.put("ModifyGeneric_ResultObject",
                   EROMSubreportObjectBuilder.create(this.currentDocument).convertSubreportObject(subRepObj));
        // The link commands create and delete the subreport's link parameters, so its parameter
        // fields go back as well, as the first commit returns the parameter updates with this result.
        result.put("ParameterFields", EROMParameterFieldBuilder.create(outDoc, false, false).getParameterFields());
        return result;
    }

    /**
     * Brings the subreport object's font and colour, and its name, on-demand flag and re-import
     * location, in line with the SDK object.
     */
    void updateSubreportObject(ISubreportObject newObj, SubreportObject subRepObj) throws CrystalException
    {
        applyFontColor(subRepObj, subRepObj.getFontColourProperties(), newObj.getFontColor());

        String oldReimportLoc = subRepObj.getSubreportProperties().getFilePath();
        String newReimportLoc = newObj.getImportLocation();

        // Null and empty locations are treated as equal.
        if (oldReimportLoc == null) oldReimportLoc = "";
        if (newReimportLoc == null) newReimportLoc = "";

        if (!subRepObj.getSubreportName().equals(newObj.getSubreportName())
            || (subRepObj.isOnDemand() != newObj.getEnableOnDemand())
            || !(oldReimportLoc.equals(newReimportLoc)))
        {
            // One command updates name, on-demand and re-import location together. It is issued
            // only when at least one of them differs. The location passed is the raw request value,
            // not the normalised one.
            executeCommand(SetSubreportObjectInfoCommand.create(this.mainDocument, subRepObj,
                                                                newObj.getSubreportName(),
                                                                newObj.getEnableOnDemand(),
                                                                newObj.getImportLocation()));
        }
    }

    /**
     * Applies the changed subreport formatting attributes (suppress if blank, preview tab caption,
     * on-demand caption, with their condition formulas) in one command.
     */
    void updateSubreportFormat(SubreportObject subRepObj, ISubreportObject newObj) throws CrystalException
    {
        Set<FormattingAttribute> formattingAttributeSet = new HashSet<FormattingAttribute>();

        // SUPPRESS...
        SubreportProperties oldSubRepProps = subRepObj.getSubreportProperties();
        boolean effectiveSuppressValue = newObj.getSuppressBlankSubreport();
        // The attribute is added only when the suppress flag actually changes.
        if (oldSubRepProps.isSuppressIfBlank() != effectiveSuppressValue)
        {
            formattingAttributeSet.add(new FormattingAttribute(SubreportPropertiesEnum.suppressIfBlank,
                    (effectiveSuppressValue ? BooleanValue.TRUE : BooleanValue.FALSE)));
        }

        // TAB...
        SubreportObjectConditionFormulas newSubRepCondFmls = newObj.getSubreportObjectConditionFormulas();
        String newTabName = newObj.getPreviewTabCaption();
        if (newTabName == null) newTabName = "";
        FormulaDescription tabCaptionFormulaDescription = createFormulaDescription(
                newSubRepCondFmls == null ? null : newSubRepCondFmls.getFormula(SubreportObjectConditionFormulaType.previewTabCaption),
                oldSubRepProps.getTabCaptionFormula());
        String effectiveTabName = oldSubRepProps.getSubreportText();
        // A non-null formula description forces the attribute, even when the caption text is
        // unchanged.
        if (!newTabName.equals(effectiveTabName) || tabCaptionFormulaDescription != null)
        {
            formattingAttributeSet.add(new FormattingAttribute(SubreportPropertiesEnum.tabName,
                    StringValue.fromString(newTabName), tabCaptionFormulaDescription));
        }

        // ON DEMAND ...
        String newOnDemandName = newObj.getOnDemandCaption();
        if (newOnDemandName == null) newOnDemandName = "";
        FormulaDescription onDemandFormulaDescription = createFormulaDescription(
                newSubRepCondFmls == null ? null : newSubRepCondFmls.getFormula(SubreportObjectConditionFormulaType.onDemandCaption),
                oldSubRepProps.getCaptionFormula());
        String effectiveOnDemandName = oldSubRepProps.getCaption();
        // Like the tab caption, this attribute is added when the text differs or a formula
        // description is present.
        if (!newOnDemandName.equals(effectiveOnDemandName) || onDemandFormulaDescription != null)
        {
            formattingAttributeSet.add(new FormattingAttribute(SubreportPropertiesEnum.onDemandName,
                    StringValue.fromString(newOnDemandName), onDemandFormulaDescription));
        }

        // All changed formatting attributes go in one command. No command is issued when nothing
        // changed.
        if (formattingAttributeSet.size() > 0)
        {
            executeCommand(SetObjectPropertiesCommand.create(this.mainDocument, subRepObj,
                                                             formattingAttributeSet, true));
        }
    }

    /**
     * Brings the subreport's parameter links in line with the SDK object's links: a link whose
     * parameter is not linked yet is created (with its parameter when needed), a linked one is
     * changed in place, and every existing link the request no longer names is deleted.
     */
    void updateSubreportLinks(SubreportObject subRepObj, ISubreportObject newObj) throws CrystalException
    {
        SubreportLinks newSubreportLinks = ((com.dranetor.sdk.occa.report.definition.SubreportObject) newObj).getSubreportLinks();
        int linksCount = newSubreportLinks.size();
        ParameterLinkObject linkObj = subRepObj.getParameterLinks();
        // This list starts as a copy of every existing link item. Each request link that matches an
        // existing link removes its item, and whatever is left is deleted after the loop.
        List<ParameterLinkItem> unlinkedParams = new ArrayList<ParameterLinkItem>(linkObj.getItems());
        ReportDocument subreportDocument = subRepObj.getSubreportDocument();

        for (int i = 0; i < linksCount; ++i)
        {
            ISubreportLink curLink = newSubreportLinks.getSubreportLink(i);
            FieldDefinition subRepField = null;

            // determine main document fields.
            IFieldManager mainReportFieldManager = this.mainDocument.getReportDefinition().getFieldManager();
            // Every link must resolve its main report field. Otherwise the whole request fails with
            // FieldNotFound, and later links are not processed.
            FieldDefinition mainReportField = mainReportFieldManager.getFieldByFormulaForm(curLink.getMainReportFieldName());
            if (mainReportField == null)
            {
                String[] params = { curLink.getMainReportFieldName() };
                throw new GeneralException("JRC00001898", "", JRCAdapterResources.getFactory(),
                                           "FieldNotFound", params);
            }

            // determine subreport fields
            IFieldManager subRepFieldManager = subreportDocument.getReportDefinition().getFieldManager();
            String subRepFieldSpec = curLink.getSubreportFieldName();
            String linkedParameterName = curLink.getLinkedParameterName();

            // A link must name either a subreport field or a linked parameter.
            if (subRepFieldSpec != null && subRepFieldSpec.length() > 0)
            {
                subRepField = subRepFieldManager.getFieldByFormulaForm(subRepFieldSpec);
                if (subRepField == null)
                {
                    String[] params = { subRepFieldSpec };
                    throw new GeneralException("JRC00001899", "", JRCAdapterResources.getFactory(),
                                               "FieldNotFound", params);
                }
            }
            else if (linkedParameterName == null || linkedParameterName.length() == 0)
            {
                throw new GeneralException("JRC00001900", "", JRCAdapterResources.getFactory(),
                                           "InvalidSubreportLink");
            }

            // When a link names no parameter, a name is built from the main report field ("Pm-" and
            // the field name). The name is written back onto the link, so the UpdateSubreportLinks
            // result returns it to the caller.
            if (linkedParameterName == null || linkedParameterName.length() == 0)
            {
                linkedParameterName = "Pm-" + mainReportField.getName();
                curLink.setLinkedParameterName(linkedParameterName);
            }

            // Get the linked subreport parameter field.
            ParameterFieldDefinition param = subRepFieldManager.findParameterFieldByName(linkedParameterName);

            ParameterLinkItem paramLink = null;
            if (param != null)
            {
                paramLink = linkObj.findLinkItem(param.getName());
            }
            if (paramLink == null)
            {
                // Either there is no parameter field of this name, or it is not linked: link it,
                // creating the parameter field when it does not exist.
                executeCommand(NewSubreportLinkCommand.create(this.mainDocument, linkedParameterName,
                        mainReportField, subRepField, subreportDocument));
            }
            else
            {
                // The link already exists, so it is changed in place. Dropping its item keeps it
                // from being deleted below.
                executeCommand(ChangeSubreportLinkCommand.create(this.mainDocument, param,
                        mainReportField, subRepField, subreportDocument));
                unlinkedParams.remove(paramLink);
            }
        }

        // Every item still listed here matched no link in the request, so its link is deleted by
        // parameter name. This happens only after all request links have been applied.
        Iterator<ParameterLinkItem> unlinkedParamIt = unlinkedParams.iterator();
        while (unlinkedParamIt.hasNext())
        {
            ParameterLinkItem curItem = unlinkedParamIt.next();
            executeCommand(DeleteSubreportLinkCommand.create(this.mainDocument,
                    curItem.getParameterName(), subreportDocument));
        }
    }
}
