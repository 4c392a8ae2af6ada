package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.runtime.IPromptingObjects;
import com.torvevia.prompting.objectmodel.runtime.IPromptingResolveUnits;
import com.torvevia.prompting.objectmodel.runtime.IPromptingUnits;
import com.torvevia.reports.crprompting.IPromptFetchFilter;
import com.torvevia.reports.crprompting.PromptFetchFilter;
import com.torvevia.reports.crprompting.ValueConverter;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.torvevia.reports.sdk.builder.EROMParameterFieldBuilder;
import com.torvevia.reports.sdk.builder.JRCToEROMTypeUtility;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.dataengine.ModifyParameterCurrentValueCommand;
import com.dranetor.reports.dataengine.ReportParametersUpdater;
import com.dranetor.reports.reportdefinition.DeleteParameterCommand2;
import com.dranetor.reports.reportdefinition.EditParameterCommand;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IPromptResolveFeedback;
import com.dranetor.reports.reportdefinition.IPromptService;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.NewParameterCommand;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldID;
import com.dranetor.reports.reportdefinition.PromptValueDataList;
import com.dranetor.reports.reportdefinition.ReorderParameterCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportModificationException;
import com.dranetor.reports.reportdefinition.SortMethod;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConstantValue;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldValue;
import com.dranetor.sdk.occa.report.data.IValue;
import com.dranetor.sdk.occa.report.data.ParameterDefaultValueDisplayType;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterSortMethod;
import com.dranetor.sdk.occa.report.data.ParameterSortOrder;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.PropertyBags;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p/>
 * This class provides methods to process parameter related requests for the
 * reporting engine.
 * <p/>
 */
public class ParameterRequestHandler extends BaseRequestHandler
{

    /**
     * Create the request handler from a main document
     * 
     * @param document
     *            A report document
     * @return A ParameterRequestHandler
     */
    public static ParameterRequestHandler create(ReportDocument document)
    {
        return new ParameterRequestHandler(document);
    }

    /**
     * Constructor.
     * 
     * @param document
     *            A report document
     */
    private ParameterRequestHandler(ReportDocument document)
    {
        super(document);
    }

    /**
     * Handles parameter fetching request. The prompting units in the request
     * are resolved by the prompt service. The response object in the property
     * bag is a Fields object containing ParameterField objects, each of which
     * includes a list of current values.
     * 
     * @param props
     *            The property bag containing request properties.
     * @return A PropertyBag that contains the result props.
     * @throws CrystalException
     *             If a problem occurs while fetching the parameter fields.
     */
    public PropertyBag fetchParameters(PropertyBag props) throws CrystalException
    {
        PropertyBag response = new PropertyBag();

        IPromptingResolveUnits rUnits = (IPromptingResolveUnits) props
                .get("Units"); //$NON-NLS-1$
        List results = getPromptService().resolvePrompts(rUnits);
        Fields fields = new Fields();

        IPromptResolveFeedback resolveFeedback;
        List vals;
        Iterator valIt;
        CrystalValue v;
        ParameterField sdkPF;
        Values sdkValues;
        ParameterFieldDefinition pf;
        IReportDefinition repDef;
        TimeZone tz;
        String reportName;
        ReportDocument repDoc;

        for (Iterator it = results.iterator(); it.hasNext();)
        {
            resolveFeedback = (IPromptResolveFeedback) it.next();
            pf = resolveFeedback.getParameterField();
            vals = resolveFeedback.getResolvedValues();
            sdkValues = new Values();
            repDef = pf.getFieldManager().getReportDefinition();
            tz = repDef.getReportDocument().getReportTimeZone();
            repDoc = repDef.getReportDocument();

            // The root report is reported with an empty name. updateParameterField reads an empty
            // name as the main document, so the name round-trips.
            reportName = (repDoc.isRoot()) ? "" : repDoc.getReportName(); //$NON-NLS-1$

            for (valIt = vals.iterator(); valIt.hasNext();)
            {
                v = (CrystalValue) valIt.next();
                // A null time-zone argument is passed through as given. The report's own zone is
                // supplied separately.
                sdkValues.add(EROMParameterFieldBuilder.convertValue(v, null, tz));
            }

            // No-value is flagged only when the parameter allows it and the service resolved no
            // values. An empty list on a parameter that does not allow no-value stays an ordinary
            // empty list.
            sdkValues.setIsNoValue((pf.allowsEmptyValues() && vals.size() == 0));

            sdkPF = new ParameterField();
            sdkPF.setName(pf.getName());
            sdkPF.setReportName(reportName);
            sdkPF.setType(JRCToEROMTypeUtility.convertToFieldValueType(pf.getValueType()));
            sdkPF.setValueRangeKind(EROMParameterFieldBuilder.getValueRangeKind(pf));
            sdkPF.setCurrentValues(sdkValues);

            fields.add(sdkPF);
        }

        response.put("Parameters", fields); //$NON-NLS-1$
        return response;
    }

    /**
     * Handles parameter fetching request. The request contains a set of
     * criteria, which is used to select the parameters that fits the criteria.
     * 
     * @param props
     *            The property bag containing the critera selections for
     *            parameters.
     * @return A propertyBag that contains the info provider object and the
     *         IPromptingUnits object.
     * @throws CrystalException
     *             If there is any fetch error.
     * @see com.torvevia.reports.crprompting.IPromptFetchFilter
     * @see com.torvevia.prompting.objectmodel.runtime.IPromptingUnits
     */
    public PropertyBag fetchPromptingObjects(PropertyBag props) throws CrystalException
    {
        PropertyBag respProps = new PropertyBag();

        IPromptService promptService = getPromptService();
        // Reached only when building the prompt service through the updater did not produce one.
        if (promptService == null)
        {
            throw new DataEngineException("JRC00001828", "", //$NON-NLS-1$ //$NON-NLS-2$
                    DataEngineResources.getFactory(), "PromptServiceError"); //$NON-NLS-1$
        }

        IPromptFetchFilter filter = new PromptFetchFilter();
        if (props != null)
        {
            // A flag that is absent, or present but false, leaves the filter default in place.
            // Only an explicit true narrows the result.
            if (props.containsKey("ShowOnPanelOnly")) //$NON-NLS-1$
            {
                if (props.getBooleanValue("ShowOnPanelOnly")) //$NON-NLS-1$
                {
                    filter.setExcludeDoNotShowParameters(true);
                }
            }

            if (props.containsKey("WithoutCurrentValueOnly")) //$NON-NLS-1$
            {
                if (props.getBooleanValue("WithoutCurrentValueOnly")) //$NON-NLS-1$
                {
                    filter.setExcludeParametersWithValues(true);
                }
            }
        }

        IPromptingObjects promptingObjs = promptService.fetchPromptingObjects(filter);

        IPromptingUnits promptingUnits = promptingObjs.getPromptingUnits();

        respProps.put("InfoProvider", promptingObjs.getInfoProvider()); //$NON-NLS-1$
        respProps.put("Units", promptingUnits); //$NON-NLS-1$

        return respProps;
    }

    /**
     * Handles request for parameter modification.
     * <p/>
     * Note: only parameter current values can be modified. Use
     * cloneParameterDefinition to modify and save a parameter definition.
     * 
     * @param request
     *            The request containing the parameter field to be modified
     *            and saved.
     * @throws CrystalException
     *             If there is any modification error.
     */
    public void modifyParameter(ModifyObjectRequest request) throws CrystalException
    {
        ParameterField sdkPF = (ParameterField) request.getReqObject();
        updateParameterField(sdkPF);
    }

    /**
     * Handles updating a parameter with values.
     * <p/>
     * The values are applied only if they differ from the parameter's current
     * values. If the values are marked as no value, the current values are
     * replaced unless the parameter already holds a single null value.
     * 
     * @param sdkPF
     *            A ParameterField which might have no values
     * @throws CrystalException
     *             If there is any error.
     */
    public void updateParameterField(IParameterField sdkPF) throws CrystalException
    {

        String fieldName, reportName;

        // Gets the values to apply.
        fieldName = sdkPF.getName();
        Values values = sdkPF.getCurrentValues();

        // Determine, based on the report name, which report document we should
        // work with
        ReportDocument targetDoc = currentDocument;
        reportName = sdkPF.getReportName();
        // A null or empty report name means the main document. Any other name must match an
        // existing subreport, or the update fails.
        if (reportName != null && reportName.length() > 0)
        {
            targetDoc = findSubreport(reportName);
            if (targetDoc == null)
            {
                throw new ReportModificationException("JRC00003431", "", //$NON-NLS-1$ //$NON-NLS-2$
                        ReportDefinitionResources.getFactory(), "SubreportDoesNotExist"); //$NON-NLS-1$
            }
        }

        // Check to see if the parameter field exists.
        ParameterFieldDefinition pfd = targetDoc.getReportDefinition().getFieldManager()
                .findParameterField(fieldName);
        if (pfd == null)
        {
            throw new ReportModificationException("JRC00003431", "", //$NON-NLS-1$ //$NON-NLS-2$
                    ReportDefinitionResources.getFactory(), "ParameterFieldDoesNotExist"); //$NON-NLS-1$
        }

        FieldValueType type = JRCToEROMTypeUtility.convertToFieldValueType(pfd.getBaseValueType());

        List applyValues = new ArrayList();
        // Convert all values from the EROM format to Crystal values.
        int i;
        for (i = 0; i < values.size(); i++)
        {
            IValue value = values.getValue(i);
            // Values are converted with the main document's time zone even when the target is a
            // subreport.
            applyValues.add(convertParameterValue(type, value, mainDocument.getReportTimeZone()));
        }

        List currentValues = targetDoc.getDataSourceManager().getParameterManager()
                .getParameterValues(fieldName);

        boolean valuesApplied = false;

        // A no-value request is skipped only when the parameter already holds exactly one null.
        // Any other current state, including an empty list, is replaced by the converted values.
        if (values.getIsNoValue())
        {
            // Replace the values unless the parameter already holds a single
            // null value.
            if (!isSingleNullValue(currentValues))
            {
                // the engine holds no value as a single null value; an empty list removes the values
                applyValues.add(null);
                valuesApplied = true;
            }
        }
        else
        {
            // if not NoValue, check that we have a new list of values
            if (!valuesEqual(applyValues, currentValues))
            {
                valuesApplied = true;
            }
        }

        // Apply the values only if they changed.
        if (valuesApplied)
        {
            Command cmd = ModifyParameterCurrentValueCommand
                    .create(targetDoc, fieldName, applyValues);

            executeCommand(cmd);
        }
    }

    // support method in updateParameterField
    private boolean isSingleNullValue(List currentValues)
    {
        boolean result = false;
        if (currentValues.size() == 1)
        {
            if (currentValues.get(0) == null)
            {
                result = true;
            }
        }

        return result;
    }

    // support method in updateParameterField
    private boolean valuesEqual(List applyValues, List currentValues)
    {
        boolean result = true;

        // CurrentValues previously set was null
        if (currentValues == null)
        {
            result = false;
        }
        else if (currentValues.size() != applyValues.size())
        {
            // the current value size if different
            result = false;
        }
        else
        {
            IReportDefinition defn = currentDocument.getReportDefinition();
            try
            {
                // Values are compared by position, so the same values in a different order count
                // as a change.
                for (int cvInd = 0; cvInd < currentValues.size(); cvInd++)
                {
                    CrystalValue currentValue = (CrystalValue) currentValues.get(cvInd);
                    CrystalValue applyValue = (CrystalValue) applyValues.get(cvInd);
                    if (currentValue != null || applyValue != null)
                    {
                        // Once the outer check passes, at least one value is non-null. A null on
                        // either side is treated as a difference before compareTo is reached, so
                        // compareTo never runs on a null receiver.
                        if ((currentValue == null && applyValue != null) || (currentValue != null && applyValue == null)
                                || (currentValue.compareTo(applyValue, defn.getStringComparator()) != 0))
                        {
                            result = false;
                            break;
                        }
                    }
                }
            }
            catch (RuntimeException ex)
            {
                result = false;
            }
        }

        return result;
    }

    /**
     * Handles getting parameter information of the main report and its
     * subreports, including type, name, description, etc.
     * 
     * @param props
     *            Container for request properties
     * @return A property bag that contains a list of property bags, one for
     *         the parameter fields of the main report and one for each
     *         subreport with parameter fields.
     * @throws CrystalException
     *             if an error occurs
     */
    public PropertyBag getParameterInfos(PropertyBag props) throws CrystalException
    {

        // The dynamic-only request returns a different result key, "IncludeDynamicOnlyResult", and
        // skips all the per-report grouping below.
        final boolean includeDynamic = (props.containsKey("IncludeDynamicOnly") ? props //$NON-NLS-1$
                .getBooleanValue("IncludeDynamicOnly") //$NON-NLS-1$
                : false);

        if (includeDynamic)
        {
            return getDynamicParameterFields();
        }

        // These flags are read without a containsKey check, unlike IncludeDynamicOnly.
        final boolean allParameters = props
                .getBooleanValue("All"); //$NON-NLS-1$
        final boolean includeOndemandSubreports = props
                .getBooleanValue("IncludeOndemandSubreport"); //$NON-NLS-1$

        // create the list of PropertyBags, one property bag
        // for the parameter fields of each SubreportObject except when
        // parameter fields for ondemand subreports are excluded.
        PropertyBags listProps = new PropertyBags();

        final boolean includeRefSubreportParams = true;
        final boolean doNotGetDynamic = false;

        // get parameter fields of the main report
        EROMParameterFieldBuilder fb = EROMParameterFieldBuilder.create(mainDocument,
                includeRefSubreportParams, doNotGetDynamic);
        fb.setFiltering(! allParameters);
        Fields sdkFieldsWithDefault = fb.getParameterFields();
        PropertyBag currentProp = new PropertyBag();
        currentProp.put("ParameterFields", sdkFieldsWithDefault); //$NON-NLS-1$
        currentProp.put("ReportName", ""); //$NON-NLS-1$ //$NON-NLS-2$
        currentProp.put("IsOnDemandSubreport", Boolean.FALSE); //$NON-NLS-1$
        // The main report entry is always added, even with no parameter fields. Subreport entries
        // are added only when they have fields.
        listProps.add(currentProp);

        // get parameter fields of each subreport
        ReportDocument subRepDoc = null;
        SubreportObject subRepObj;
        for (int ind = 0; ind < mainDocument.getSubDocuments().size(); ind++)
        {
            subRepDoc = mainDocument.getSubDocumentByIndex(ind);
            subRepObj = mainDocument.getReportDefinition().findSubreportObject(subRepDoc);
            // If a subreport document has no matching subreport object, it is skipped in builds
            // without assertions.
            if (subRepObj == null)
            {
                assert false : "Cannot find subreport object which uses the supreport document!!"; //$NON-NLS-1$
            }
            else if (includeOndemandSubreports || !subRepObj.isOnDemand())
            { // either we include all the subreport parameters
              // or (if we only want non-ondemand subreports)
              // then only subreports that are not marked as ondemand
              // are acceptable

                fb = EROMParameterFieldBuilder.create(subRepDoc, includeRefSubreportParams,
                        doNotGetDynamic);
                fb.setFiltering(! allParameters);
                sdkFieldsWithDefault = fb.getParameterFields();

                if (sdkFieldsWithDefault.size() > 0)
                {

                    currentProp = new PropertyBag();
                    currentProp.put("ParameterFields", sdkFieldsWithDefault); //$NON-NLS-1$
                    currentProp.put("ReportName", subRepObj.getSubreportName()); //$NON-NLS-1$
                    currentProp.put(
                            "IsOnDemandSubreport", //$NON-NLS-1$
                            (subRepObj.isOnDemand() ? Boolean.TRUE
                                    : Boolean.FALSE));
                    listProps.add(currentProp);
                }
            }
        }

        PropertyBag respProps = new PropertyBag();
        respProps.put("ParameterInfos", listProps); //$NON-NLS-1$
        return respProps;
    }

    /**
     * Collects dynamic parameter fields from the main report and every subreport into one flat
     * Fields list, without per-report grouping.
     */
    private PropertyBag getDynamicParameterFields() throws CrystalException
    {
        final boolean doDynamicOnly = true;
        final boolean includeRefSubreportParams = true;
        Fields parameterFields = EROMParameterFieldBuilder.create(mainDocument,
                includeRefSubreportParams, doDynamicOnly).getParameterFields();

        // add dynamic parameter fields found in subreports
        for (SubreportObject subreport : ReportHelper.getSubreportObjects(mainDocument.getReportDefinition()))
        {
            parameterFields.addAll(EROMParameterFieldBuilder.create(
                    subreport.getSubreportDocument(), includeRefSubreportParams, doDynamicOnly)
                    .getParameterFields());
        }

        PropertyBag propBag = new PropertyBag();
        propBag.put("IncludeDynamicOnlyResult", parameterFields); //$NON-NLS-1$
        return propBag;
    }

    /**
     * Handles parameter add request.
     * 
     * @param req
     *            The request object representing the parameter field to be
     *            added.
     * @throws CrystalException
     */
    public void addParameter(AddObjectRequest req) throws CrystalException
    {
        IParameterField field = (IParameterField) req.getReqObject();
        // The definition must be created before it can be looked up by long name below.
        saveParameter(field, true);

        // The new field is looked up by long name, while saveParameter created it under getName().
        // Both names must resolve to the same definition.
        String fieldName = field.getLongName(Locale.getDefault());

        IFieldManager fields = currentDocument.getReportDefinition().getFieldManager();

        ParameterFieldDefinition newField = (ParameterFieldDefinition) fields
                .getFieldByQualifiedName(fieldName);
        // The null-value setting is only written when it differs, which avoids an unneeded change.
        if (newField.allowsNull() != field.getAllowNullValue())
        {
            newField.setNullable(field.getAllowNullValue());
        }

        // if there are current values, also set those
        if (field.getCurrentValues() != null)
        {
            updateParameterField(field);
        }
    }

    /**
     * Handles removing a parameter from the report.
     * 
     * @param req
     *            The request object containing the parameter field to be
     *            removed.
     * @throws CrystalException
     */
    public void removeParameter(RemoveObjectRequest req) throws CrystalException
    {
        IParameterField field = (IParameterField) req.getReqObject();
        String fieldName = field.getName();
        // Removal is keyed by the short name from getName().
        Command cmd = DeleteParameterCommand2.create(currentDocument, fieldName, true);
        executeCommand(cmd);
    }

    /**
     * Saves the modified parameter definition and returns a clone copy of its
     * list of values network, or null if it uses a static list.
     * 
     * @return a clone copy of the list of values network, or null
     */
    public ILOVNetwork cloneParameterDefinition(ModifyObjectRequest req)
            throws CrystalException
    {

        ILOVNetwork network = null;
        IParameterField field = (IParameterField) req.getReqObject();

        saveParameter(field, false);

        String fieldName = field.getLongName(Locale.getDefault());

        IFieldManager fields = currentDocument.getReportDefinition().getFieldManager();

        ParameterFieldDefinition updatedField = (ParameterFieldDefinition) fields
                .getFieldByQualifiedName(fieldName);

        // Only a non-static list has a network to clone. A static list returns null.
        if (updatedField.isDynamic())
        {
            // A clone is returned so the caller does not alter the network held by the definition.
            network = (ILOVNetwork) updatedField.getLOVNetwork().clone(true);
        }
        return network;
    }

    /**
     * Support method saves the parameter definition
     * 
     * @param field
     *            dto used to update the parameter definition
     * @param adding
     *            specifies whether the paramater is being added
     */
    private void saveParameter(IParameterField field, boolean adding)
            throws CrystalException
    {

        // get/check that the parameter is already defined in field manager
        IFieldManager fields = currentDocument.getReportDefinition().getFieldManager();

        ParameterFieldDefinition pf = null;
        String paramName = ""; //$NON-NLS-1$

        // Adding uses the short name and needs no existing definition. Editing looks up the
        // existing one by long name and fails if it is absent.
        if (adding)
        {
            paramName = field.getName();
        }
        else
        {
            paramName = field.getLongName(Locale.getDefault());
            pf = (ParameterFieldDefinition) fields.getFieldByQualifiedName(paramName);
            if (pf == null)
            {
                throw new JRCAdapterSDKException("JRC00001829", "", //$NON-NLS-1$ //$NON-NLS-2$
                        JRCAdapterResources.getFactory(), "FieldNotFound", //$NON-NLS-1$
                        new Object[]
                        { field.getName() }, -2147213310);
            }
        }

        // Convert the field value type.
        FieldValueType sdkFType = field.getType();
        ValueType jrcFType = EROMToJRCTypeUtility.convertFieldValueType(sdkFType);

        // Generate the ViewerPanelType for the parameter field.
        ParameterFieldDefinition.ShowOnViewerPanelType viewerPanel = EROMToJRCTypeUtility
                .convertShowOnViewerPanelType((ParameterField) field);

        // Convert the promptValueDataList.
        PromptValueDataList pValList = new PromptValueDataList(jrcFType);
        IValue sdkValue;
        CrystalValue crystValue;
        String desc = ""; //$NON-NLS-1$
        Values sdkValues = field.getDefaultValues();
        for (int ind = 0; ind < sdkValues.size(); ind++)
        {
            sdkValue = sdkValues.getValue(ind);

            crystValue = convertParameterValue(field.getType(), sdkValue, mainDocument
                    .getReportTimeZone());

            // A value without a description, or one that is not a parameter field value, gets an
            // empty description rather than null.
            desc = ""; //$NON-NLS-1$
            if (sdkValue instanceof IParameterFieldValue)
            {
                desc = (((IParameterFieldValue) sdkValue).getDescription() == null) ? "" //$NON-NLS-1$
                        : ((IParameterFieldValue) sdkValue).getDescription();
            }
            pValList.addValue(crystValue, desc);
        }

        String browseFieldName = ""; //$NON-NLS-1$
        // value type 8 is boolean, which has no browse field
        if (jrcFType.value() != 8 && field.getBrowseField() != null)
        {
            browseFieldName = field.getBrowseField().getLongName(currentDocument.getLocale());
        }
        String mask = (field.getEditMask() == null) ? "" : field.getEditMask(); //$NON-NLS-1$
        desc = (field.getDescription() == null) ? "" : field.getDescription(); //$NON-NLS-1$
        // The command receives the negation of this flag as its argument.
        boolean selectDiscrete = field.getAllowCustomCurrentValues();
        boolean allowAddLater = field.getAllowMultiValue();
        boolean optionalPrompt = field.getIsOptionalPrompt();

        SortMethod defaultValSortOrder = toSortMethod(field
                .getDefaultValueSortOrder());
        boolean defaultValSortMethod = (field.getDefaultValueSortMethod() == ParameterSortMethod.basedOnDescription) ? true
                : false;
        boolean valDisplayType = (field.getDefaultValueDisplayType() == ParameterDefaultValueDisplayType.displayDescriptionOnly) ? true
                : false;

        CrystalValue prepopMinValue = null, prepopMaxValue = null;

        FieldValueType valueType = field.getType();
        // data conversion is not satisfactorily performed between two types
        // StringField and NumberField.  So if a valueType is a string field,
        // swap it temporarily with NumberField to perform min/max conversion
        if(valueType == FieldValueType.stringField) 
        {
            valueType = FieldValueType.numberField; 
        }

        if (field.getMinimumValue() != null)
        {
            prepopMinValue = convertParameterValue(valueType, field
                    .getMinimumValue(), mainDocument.getReportTimeZone());
        }
        if (field.getMaximumValue() != null)
        {
            prepopMaxValue = convertParameterValue(valueType, field
                    .getMaximumValue(), mainDocument.getReportTimeZone());
        }

        ParameterValueRangeKind valueRangeKind = field.getValueRangeKind();

        boolean discreteBoolean = (valueRangeKind == ParameterValueRangeKind.discrete || valueRangeKind == ParameterValueRangeKind.discreteAndRange);
        boolean rangeBoolean = (valueRangeKind == ParameterValueRangeKind.range || valueRangeKind == ParameterValueRangeKind.discreteAndRange);

        Command cmd = null;
        // The request carries no initial values; the factories take them as a list, and an empty
        // list is what ParameterFieldOptions itself keeps for "none".
        IPromptValue.IPromptValueList initialValues = new PromptValueList();
        // Each supported value type maps to a matching create or edit command. The min/max casts
        // below depend on the converted bounds having that same type.
        switch (jrcFType.value())
        {
        case 7: // currency
            if (adding)
            {
                cmd = NewParameterCommand.createCurrencyParameter(currentDocument, paramName,
                        desc, !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues,
                        (CurrencyValue) prepopMinValue,
                        (CurrencyValue) prepopMaxValue, defaultValSortOrder,
                        defaultValSortMethod, valDisplayType, viewerPanel,
                        optionalPrompt);
            }
            else
            {
                cmd = EditParameterCommand.createCurrencyParameter(currentDocument, pf, desc,
                        !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues,
                        (CurrencyValue) prepopMinValue,
                        (CurrencyValue) prepopMaxValue, defaultValSortOrder,
                        defaultValSortMethod, valDisplayType, viewerPanel,
                        optionalPrompt);
            }
            break;

        case 10: // time
            if (adding)
            {
                cmd = NewParameterCommand.createTimeParameter(currentDocument, paramName,
                        desc, !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues,
                        (TimeValue) prepopMinValue,
                        (TimeValue) prepopMaxValue, defaultValSortOrder,
                        defaultValSortMethod, valDisplayType, viewerPanel,
                        optionalPrompt);
            }
            else
            {
                cmd = EditParameterCommand.createTimeParameter(currentDocument, pf, desc,
                        !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues,
                        (TimeValue) prepopMinValue, (TimeValue) prepopMaxValue,
                        defaultValSortOrder, defaultValSortMethod,
                        valDisplayType, viewerPanel, optionalPrompt);
            }
            break;

        case 9: // date
            if (adding)
            {
                cmd = NewParameterCommand.createDateParameter(currentDocument, paramName,
                        desc, !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues,
                        (DateValue) prepopMinValue, (DateValue) prepopMaxValue,
                        defaultValSortOrder, defaultValSortMethod,
                        valDisplayType, viewerPanel, optionalPrompt);
            }
            else
            {
                cmd = EditParameterCommand.createDateParameter(currentDocument, pf, desc,
                        !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues,
                        (DateValue) prepopMinValue, (DateValue) prepopMaxValue,
                        defaultValSortOrder, defaultValSortMethod,
                        valDisplayType, viewerPanel, optionalPrompt);
            }
            break;

        case 15: // date-time
            if (adding)
            {
                cmd = NewParameterCommand.createDateTimeParameter(currentDocument, paramName,
                        desc, !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues,
                        (DateTimeValue) prepopMinValue,
                        (DateTimeValue) prepopMaxValue, defaultValSortOrder,
                        defaultValSortMethod, valDisplayType, viewerPanel,
                        optionalPrompt);
            }
            else
            {
                cmd = EditParameterCommand.createDateTimeParameter(currentDocument, pf, desc,
                        !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues,
                        (DateTimeValue) prepopMinValue,
                        (DateTimeValue) prepopMaxValue, defaultValSortOrder,
                        defaultValSortMethod, valDisplayType, viewerPanel,
                        optionalPrompt);
            }
            break;

        case 6: // number
            if (adding)
            {
                cmd = NewParameterCommand.createNumberParameter(currentDocument, paramName,
                        desc, !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues,
                        (NumberValue) prepopMinValue,
                        (NumberValue) prepopMaxValue, defaultValSortOrder,
                        defaultValSortMethod, valDisplayType, viewerPanel,
                        optionalPrompt);
            }
            else
            {
                cmd = EditParameterCommand.createNumberParameter(currentDocument, pf, desc,
                        !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues,
                        (NumberValue) prepopMinValue,
                        (NumberValue) prepopMaxValue, defaultValSortOrder,
                        defaultValSortMethod, valDisplayType, viewerPanel,
                        optionalPrompt);
            }
            break;

        case 11: // string: limits without a mask, otherwise the mask
            if (adding)
            {
                // The limits form is used only when there is no edit mask and at least one bound
                // is set. Otherwise the mask form is used, even with an empty mask.
                cmd = (mask.length() <= 0 && (prepopMinValue != null || prepopMaxValue != null)) ?
                      NewParameterCommand.createNumberParameterWithRange(currentDocument, paramName,
                        desc, !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues,
                        (NumberValue) prepopMinValue,
                        (NumberValue) prepopMaxValue, defaultValSortOrder,
                        defaultValSortMethod, valDisplayType, viewerPanel,
                        optionalPrompt) :
                    NewParameterCommand.createMaskedStringParameter(currentDocument, paramName, desc,
                        !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues, mask,
                        defaultValSortOrder, defaultValSortMethod,
                        valDisplayType, viewerPanel, optionalPrompt);
            }
            else
            {
                cmd = (mask.length() <= 0 && (prepopMinValue != null || prepopMaxValue != null)) ?
                      EditParameterCommand.createLocalizedNumberParameter(currentDocument, pf, desc,
                              !selectDiscrete, allowAddLater, discreteBoolean,
                              rangeBoolean, browseFieldName, pValList, initialValues,
                              (NumberValue) prepopMinValue,
                              (NumberValue) prepopMaxValue, defaultValSortOrder,
                              defaultValSortMethod, valDisplayType, viewerPanel,
                              optionalPrompt) :
                    EditParameterCommand.createStringParameter(currentDocument, pf, desc,
                        !selectDiscrete, allowAddLater, discreteBoolean,
                        rangeBoolean, browseFieldName, pValList, initialValues, mask,
                        defaultValSortOrder, defaultValSortMethod,
                        valDisplayType, viewerPanel, optionalPrompt);
            }
            break;

        case 8: // boolean
            if (adding)
            {
                // Boolean parameters take fixed values here for the options other types get from
                // the field.
                cmd = NewParameterCommand
                        .createGroupedParameter(currentDocument, paramName, desc, false, 0, false, pValList, initialValues,
                                valDisplayType, viewerPanel, optionalPrompt);
            }
            else
            {
                cmd = EditParameterCommand.createBooleanParameter(currentDocument, pf, desc,
                        false, 0, false, pValList, initialValues, valDisplayType, viewerPanel,
                        optionalPrompt);
            }
            break;
        // An unsupported type is logged and raised as an error, so no command is executed.
        default:
            assert false;
            if (adding)
            {
                log.error("Unable to create parameter for type " //$NON-NLS-1$
                        + jrcFType.toString());
            }
            else
            {
                log.error("Unable to edit parameter for " + pf.getName()); //$NON-NLS-1$
            }
            throw ExceptionFactory.invalidArgumentException("JRC00001830"); //$NON-NLS-1$
        }

        executeCommand(cmd);
    }

    /**
     * This method will convert a Parameter value to Crystal Value.
     * 
     * @param type
     *            the field value type of the parameter
     * @param value
     *            the EROM value to convert
     * @param timeZone
     *            the time zone of the report
     * @return CrystalValue
     */
    static CrystalValue convertParameterValue(FieldValueType type, IValue value,
            TimeZone timeZone) throws ParameterException
    {
        if (value instanceof IParameterFieldDiscreteValue)
        {
            return convertRawValue(type, ((IParameterFieldDiscreteValue) value).getValue(), timeZone);
        }
        if (value instanceof IParameterFieldRangeValue)
        {
            // the range object contains the bounds

            IParameterFieldRangeValue rangeValue = (IParameterFieldRangeValue) value;
            CrystalValue prepopMinValue, prepopMaxValue;
            prepopMinValue = convertRawValue(type, rangeValue.getBeginValue(),
                    timeZone);
            prepopMaxValue = convertRawValue(type, rangeValue.getEndValue(),
                    timeZone);

            // Each range bound is inclusive only when its bound type is inclusive. A null raw
            // bound converts to null.
            return RangeValue.fromStartAndEndValues(
                    (FormulaValue) prepopMinValue, (FormulaValue) prepopMaxValue,
                    (rangeValue.getLowerBoundType() == RangeValueBoundType.inclusive),
                    (rangeValue.getUpperBoundType() == RangeValueBoundType.inclusive));
        }
        if (value instanceof IConstantValue)
        {
            // we reached the bottom level
            IConstantValue constValue = (IConstantValue) value;
            return convertRawValue(type, constValue.getValue(), timeZone);
        }

        log.error("Unable to convert EROM parameter value to Crystal value"); //$NON-NLS-1$
        throw new IllegalArgumentException();
    }

    static CrystalValue convertRawValue(FieldValueType type, Object rawValue,
            TimeZone timeZone) throws ParameterException
    {
        // A null raw value converts to null instead of failing, which lets a parameter hold a null
        // current value.
        if (rawValue == null)
        {
            return null;
        }

        try
        {
            CrystalValue retVal;
            switch (type.value())
            {
            // whole-number types
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Strings are parsed and then truncated to a whole number through getLong. For
                // example, "12.7" becomes 12. An unparsable string yields null.
                if (rawValue instanceof String)
                {
                    NumberValue numberValue = ValueConverter.getNumberValue((String) rawValue);
                    if (numberValue != null)
                    {
                        numberValue = NumberValue.fromLong(numberValue.getLong());
                    }
                    retVal = numberValue;
                }
                else
                {
                    // A non-Number raw value fails the cast here and is reported as a type
                    // mismatch below.
                    retVal = NumberValue.fromLong(((Number) rawValue).longValue());
                }
                break;

            case 6: // number
                retVal = (rawValue instanceof String) ? ValueConverter.getNumberValue((String) rawValue)
                        : NumberValue.fromDouble(((Number) rawValue).doubleValue());
                break;

            case 7: // currency
                retVal = (rawValue instanceof String) ? ValueConverter
                        .getCurrencyValue((String) rawValue) : CurrencyValue
                        .fromDouble(((Number) rawValue).doubleValue());
                break;

            case 10: // time
                Date d = (Date) rawValue;
                // Calendar.getInstance uses the default time zone, not the timeZone argument, to
                // split the date into fields.
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);

                // Milliseconds are scaled to nanoseconds. For example, 250 ms becomes 250000000.
                retVal = TimeValue.fromHMSN(cal.get(Calendar.HOUR_OF_DAY), cal
                        .get(Calendar.MINUTE), cal.get(Calendar.SECOND), 1000000 * cal
                        .get(Calendar.MILLISECOND));
                break;

            case 11: // string
                /*
                 * EROM spec defines all parameter string values to be a String.
                 */
                String str;
                // Numbers are accepted for string parameters and converted with toString, so 5
                // becomes "5".
                if (rawValue instanceof Number)
                {
                    str = rawValue.toString();
                }
                else
                {
                    str = (String) rawValue;
                }
                retVal = StringValue.fromString(str);
                break;

            case 8: // boolean
                retVal = BooleanValue.fromBoolean(((Boolean) rawValue).booleanValue());
                break;

            case 9: // date
                d = (Date) rawValue;
                cal = (timeZone != null) ? Calendar.getInstance(timeZone) : Calendar.getInstance();
                cal.setTime(d);

                // Calendar months are zero-based, so adding one gives months 1 to 12. January,
                // stored as 0, becomes 1.
                retVal = DateValue.fromYMD(cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
                break;

            case 15: // date-time
                d = (Date) rawValue;
                cal = (timeZone != null) ? Calendar.getInstance(timeZone) : Calendar.getInstance();
                cal.setTime(d);

                DateTimeValue dateTimeVal = DateTimeValue.fromDateAndTimeValues(
                        DateValue.fromYMD(cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)),
                        TimeValue.fromHMSN(cal.get(Calendar.HOUR_OF_DAY), cal
                                .get(Calendar.MINUTE), cal.get(Calendar.SECOND), 1000000 * cal
                                .get(Calendar.MILLISECOND)));
                retVal = dateTimeVal;
                break;

            default:
                log.error("Failed to convert to crystal value"); //$NON-NLS-1$
                throw new JRCAdapterSDKException("JRC00003434", "", //$NON-NLS-1$ //$NON-NLS-2$
                        JRCAdapterResources.getFactory(), "UnknownEROMFieldValueType", //$NON-NLS-1$
                        -2147215357);
            }

            return retVal;
        }
        catch (ClassCastException e)
        {
            log
                    .error("Failed to convert to crystal value - Parameter type and value mismatch"); //$NON-NLS-1$
            throw new ParameterException("JRC00003433", "", //$NON-NLS-1$ //$NON-NLS-2$
                    JRCAdapterResources.getFactory(), "EROMParameterValueTypeMismatch", //$NON-NLS-1$
                    -2147215357);
        }
    }

    private SortMethod toSortMethod(ParameterSortOrder order)
    {
        // Each non-zero order maps to ascending when odd and descending when even. The grouping
        // for 1 to 6 is what sets this, and 0 means no sort.
        switch (order.value())
        {
        case 0:
            return SortMethod.NO_SORT;

        case 1:
        case 3:
        case 5:
            return SortMethod.ASCENDING;

        case 2:
        case 4:
        case 6:
            return SortMethod.DESCENDING;

        default:
            assert false : "Cannot map unknown ParameterSortOrder type"; //$NON-NLS-1$
            throw new IllegalArgumentException();
        }
    }

    /**
     * Get the prompt service from the report definition. If it does not exist,
     * attempt to build the prompt objects
     * 
     * @return A prompt service
     */
    private IPromptService getPromptService()
    {
        IReportDefinition defn = currentDocument.getReportDefinition();
        // The cached service is reused when present. Building it has side effects on the
        // document's parameters.
        IPromptService promptService = defn.getPromptService();

        if (promptService == null)
        {
            //
            // Build up a parameter updater. The prompt service is built as a
            // side effect.
            //
            ReportParametersUpdater rpu = new ReportParametersUpdater();

            try
            {
                // Running the updater builds the prompt service. A failure here is wrapped as a
                // general error.
                rpu.addReportDocument(currentDocument);
            }
            catch (DataEngineException e)
            {
                throw new GeneralException("JRC99999999", //$NON-NLS-1$
                        "Could not initialize Prompt Client", e); //$NON-NLS-1$
            }

            // Now the prompt service should be built
            promptService = defn.getPromptService();
        }

        return promptService;
    }

    /**
     * Changes the order position for an existing parameter.
     * 
     * @param req
     *            The request object containing all the properties we need.
     * @throws CrystalException
     */
    public void reorderParameter(ReorderObjectRequest req) throws CrystalException
    {

        int newPosition = req.getTargetPosition();
        int oldPosition = req.getSourcePosition();
        IFieldManager fMan = currentDocument.getReportDefinition().getFieldManager();
        int oldSize = fMan.getParameterFieldCount();

        // Both positions must be within 0 to count-1. Otherwise the permutation loop would read
        // past the field list or never reach the target slot.
        if (newPosition >= oldSize || oldPosition >= oldSize || newPosition < 0
                || oldPosition < 0)
        {
            throw new IllegalArgumentException();
        }

        // An equal source and target leaves the order unchanged, so no reorder command is issued.
        if (newPosition == oldPosition)
        {
            // Nothing to be done.
        }
        else
        {
            // create permutation list
            List updatedPositions = new ArrayList(oldSize);

            // get parameter of focus
            ParameterFieldID param = (ParameterFieldID) fMan.getParameterFieldAt(
                    oldPosition).getFieldID();
            // Builds the full new order in one pass: oInd walks the old order and skips the moved
            // parameter, while ind walks the new order and inserts it at newPosition. Example with
            // four parameters A,B,C,D, oldPosition 1 and newPosition 3: the result is A,C,D,B.
            for (int ind = 0, oInd = 0; ind < oldSize;)
            {
                // The moved parameter is skipped in the old order, so it is emitted only once, at
                // its target slot.
                if (oInd == oldPosition)
                {
                    oInd++;
                    continue;
                }
                // This check comes after the skip, so when the target slot is reached the moved
                // parameter goes in before the next remaining one.
                if (ind == newPosition)
                {
                    updatedPositions.add(param);
                    ind++;
                    continue;
                }

                updatedPositions.add((ParameterFieldID) fMan.getParameterFieldAt(oInd)
                        .getFieldID());
                oInd++;
                ind++;
            }

            Command cmd = ReorderParameterCommand.create(currentDocument,
                    updatedPositions);

            executeCommand(cmd);
        }
    }

    /**
     * <p/>
     * Clears all the currentvalue for parameter in the target document and
     * recurse through all the subreports contained in the target.
     * 
     * @param targetDocument
     *            Focus document
     * @throws CrystalException
     *             error
     */
    private void clearDocumentValues(ReportDocument targetDocument)
            throws CrystalException
    {
        // Obtain the parameter field definitions of the target document.
        IReportDefinition defn = targetDocument.getReportDefinition();
        IFieldManager fieldManager = defn.getFieldManager();
        List rangeValues;

        // Each parameter gets its own command with a fresh empty list, which removes its current
        // values.
        for (ParameterFieldDefinition pFieldDef : fieldManager.getParameterFields())
        {
            // an empty value list removes the parameter's current values
            rangeValues = new ArrayList();

            Command cmd = ModifyParameterCurrentValueCommand
                    .create(targetDocument, pFieldDef.getName(), rangeValues);

            executeCommand(cmd);
        }

        // Search recursively through all the subreport documents
        for (Document subreport : targetDocument.getSubDocuments())
        {
            clearDocumentValues((ReportDocument) subreport);
        }
    }

    /**
     * <p/>
     * Clears all the currentvalue for all levels of report documents
     * 
     * @throws CrystalException
     *             if an error occurs
     */
    public void clearCurrentValues() throws CrystalException
    {
        clearDocumentValues(mainDocument);
    }
}
