/*
 * Builds the prompting objects a client needs to ask for database logon details and report
 * parameter values across a main report and its subreports, and writes the answers back.
 * fetchPromptingObjects creates logon units for connections that fail to connect and groups
 * parameters into one prompting unit per LOV network. It then pre-fills prompt values, trims
 * unrequired trailing prompts and derives missing values of earlier prompts from later ones.
 * resolvePrompts takes answered units, finds each unit's document from the ID list that makeUnitId
 * built, applies the values, then resets that document's cached data. The ID layout [kind,
 * subreport name, parameter name] links the two halves.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.lov.ILOVContext;
import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVField;
import com.torvevia.lov.ILOVObject;
import com.torvevia.lov.ILOVRowset;
import com.torvevia.lov.LOVContext;
import com.torvevia.prompting.exceptions.PromptingException;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.runtime.IPromptingInfoProvider;
import com.torvevia.prompting.objectmodel.runtime.IPromptingObjects;
import com.torvevia.prompting.objectmodel.runtime.IPromptingResolveUnit;
import com.torvevia.prompting.objectmodel.runtime.IPromptingResolveUnits;
import com.torvevia.prompting.objectmodel.runtime.IPromptingUnit;
import com.torvevia.prompting.objectmodel.runtime.IPromptingUnits;
import com.torvevia.prompting.objectmodel.runtime.ParameterID;
import com.torvevia.prompting.objectmodel.runtime.PromptingObjects;
import com.torvevia.prompting.objectmodel.runtime.PromptingUnit;
import com.torvevia.prompting.objectmodel.runtime.PromptingUnits;
import com.torvevia.reports.crprompting.CRLOVFactory;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.CRPromptingInfoProvider;
import com.torvevia.reports.crprompting.DBLogonPromptingUnit;
import com.torvevia.reports.crprompting.IDBLogonPromptingUnit;
import com.torvevia.reports.crprompting.IPromptFetchFilter;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IPromptResolveFeedback;
import com.dranetor.reports.reportdefinition.IPromptService;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterLinkObject;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PromptService implements IPromptService
{

    /**
     * Used for constructing the name, i.e. name + openParen + subreport name + closeParen.
     */
    final String openParen = "(";
    final String closeParen = ")";
    final String slash = "/";

    /**
     * Gives access to the main report document and to the parameter values of each document.
     */
    private ViewKey context;

    /**
     * Names a category for each unit so that we can differentiate them. Used together with an additional qualifier (e.g. subreport name or parameter name)
     */
    enum PromptUnitKind
    {
        /**
         * Stored as the first element of a unit ID through name(), so renaming a constant changes
         * the IDs handed out by fetchPromptingObjects.
         */
        REPORT_PARAMETER,
        DB_LOGON;

        /**
         * values() already yields a new array; the clone adds a second copy, so a caller that
         * changes the result never affects the enum.
         */
        public static final PromptUnitKind[] copyValues()
        {
            return values().clone();
        }
        
        /**
         * Enum.valueOf throws IllegalArgumentException for a name that matches no constant and
         * NullPointerException for a null name.
         */
        public static PromptUnitKind fromName(String name)
        {
            return PromptUnitKind.valueOf(PromptUnitKind.class, name);
        }
    }// End of class PromptUnitKind

    /**
     * Pairs a parameter definition with the values it ended up holding after resolution; the list
     * is kept as the reference passed in, and a single null element stands for a NULL value.
     */
    public static class PromptResolveFeedback implements IPromptResolveFeedback
    {
        private ParameterFieldDefinition definition;

        private List<CrystalValue> values;

        public PromptResolveFeedback(ParameterFieldDefinition definition, List<CrystalValue> values)
        {
            this.definition = definition;
            this.values = values;
        }

        public ParameterFieldDefinition getParameterField()
        {
            return definition;
        }

        public List<CrystalValue> getResolvedValues()
        {
            return values;
        }
    }

    /**
     * locale used when creating the DB logon LOV networks.
     */
    private Locale locale = Locale.getDefault();

    /**
     * Creates an instance of PromptService
     */
    public PromptService(ViewKey context)
    {
        // The context must be non-null before fetchPromptingObjects or resolvePrompts run, because
        // both read the main report document from it without a null check.
        this.context = context;
    }

    /**
     * Returns all the prompting objects necessary to prompt for the connection/parameter info.
     */
    public IPromptingObjects fetchPromptingObjects(IPromptFetchFilter filter)
    {
        // Logon units come first and are gathered only when the filter allows connection info; the
        // main report is handled before its subreports, and on-demand subreports are skipped only
        // when the filter excludes them.
        IPromptingUnits promptingunits = new PromptingUnits();
        CRPromptingInfoProvider promptinginfoprovider = new CRPromptingInfoProvider();
        if (!filter.isExcludeDBConnectionInfo())
        {
            promptingunits.addAll(buildDbLogonUnits(promptinginfoprovider, context.getReportDocument()));
            if (!filter.isExcludeAllSubreports())
            {
                for (SubreportObject subreport : ReportHelper.getSubreportObjects(context.getReportDocument().getReportDefinition()))
                {
                    if (subreport.isOnDemand() && filter.isExcludeOnDemandSubreports())
                    {
                        continue;
                    }
                    promptingunits.addAll(buildDbLogonUnits(promptinginfoprovider, subreport.getSubreportDocument()));
                }
            }
        }
        // The required pass walks only the parameters in use, while the second pass walks every
        // parameter, so the second list usually overlaps the first.
        List<ParameterFieldDefinition> mandatoryParms = collectParameters(filter, true);
        List<ParameterFieldDefinition> otherParms = collectParameters(filter, false);
        for (ParameterFieldDefinition parameterfielddefinition : mandatoryParms)
        {
            // Units are keyed by LOV network UUID, so a parameter in a subreport that shares a
            // network with one already seen, for example a linked parameter, is merged into that
            // unit rather than given its own.
            IPromptingUnit promptingunit = promptingunits.find(parameterfielddefinition.getLOVNetwork().getUUID());
            if (promptingunit == null)
            {
                // Only the first parameter of a network registers the network and its data source
                // with the provider. It registers a deep clone, so the values and prompt removals
                // made below change the copy and leave the report definition's network as it was.
                promptingunits.add(createPromptingUnit(parameterfielddefinition));
                //
                // Work on a copy of the parameter's network.
                //
                ILOVNetwork ilovnetwork = (ILOVNetwork)parameterfielddefinition.getLOVNetwork().clone(true);
                promptinginfoprovider.addLOVNetwork(ilovnetwork);
                promptinginfoprovider.addLOVDataSource(ilovnetwork.getLOVDataSource());
            }
            else
            {
                ReportDocument reportdocument = getDocumentOf(parameterfielddefinition);
                mergeIntoUnit(promptingunit, parameterfielddefinition, reportdocument);
            }
            // The prompt is looked up in the provider's registered network, so values are applied
            // to the copy that the client will see.
            IPrompt iprompt = promptinginfoprovider.getLOVNetwork(parameterfielddefinition.getNetworkUUID()).getPrompt(parameterfielddefinition.getPromptUUID());
            applyParameterValues(iprompt, parameterfielddefinition);
        }
        for (ParameterFieldDefinition parameterfielddefinition : otherParms)
        {
            // A parameter already handled in the required pass is skipped; contains relies on the
            // definition's equals.
            if (mandatoryParms.contains(parameterfielddefinition))
            {
                continue;
            }
            // Parameters that are not in use are never given a unit of their own. They are only
            // mapped onto an existing unit of the same network, and they are not added as required
            // prompts, so their prompts can still be trimmed below.
            IPromptingUnit promptingunit = promptingunits.find(parameterfielddefinition.getLOVNetwork().getUUID());
            if (promptingunit != null)
            {
                ReportDocument reportdocument = getDocumentOf(parameterfielddefinition);
                String s = reportdocument.isMainReport()?"":reportdocument.getReportName();
                ((PromptingUnit)promptingunit).getPromptUUIDtoParameterMap().put(parameterfielddefinition.getPromptUUID(), new ParameterID(parameterfielddefinition.getName(), s));
            }
        }
        // Trimming must run after every required prompt ID has been recorded, and before the fill
        // step, so that values are derived only for prompts that remain.
        removeUnusedPrompts(promptingunits, promptinginfoprovider);
        fillDependentPromptValues(promptingunits, promptinginfoprovider);
        return new PromptingObjects(promptingunits, promptinginfoprovider);
    }

    /**
     * Where a prompt has values and the prompt before it has none, fills the earlier prompt with the matching values
     * from the LOV rowset filtered on the later prompt's values.
     */
    private void fillDependentPromptValues(IPromptingUnits promptingunits, IPromptingInfoProvider promptinginfoprovider)
    {
        // Walks each network from its last prompt back to its second. A value derived for prompt
        // i-1 can then feed prompt i-2 on the next iteration, so one answered trailing prompt can
        // fill a whole chain.
        for (IPromptingUnit promptingunit : promptingunits)
        {
            ILOVNetwork ilovnetwork = promptinginfoprovider.getLOVNetwork(promptingunit.getLOVNetworkUUID());
            ILOVDataSource dataSource = ilovnetwork.getLOVDataSource();
            List<IPrompt> allPrompts = ilovnetwork.getAllPrompts();
            for (int i = allPrompts.size() - 1; i > 0; i--)
            {
                IPrompt iprompt = allPrompts.get(i);
                IPrompt iprompt1 = allPrompts.get(i - 1);
                // Works only on a pair where the later prompt has values and the earlier has none.
                // For example, if the later prompt holds one value and the earlier is empty, the
                // rowset is filtered to rows whose first field equals that value.
                if (iprompt.getValues().isEmpty() || !iprompt1.getValues().isEmpty())
                {
                    continue;
                }
                ILOVRowset ilovrowset = null;
                ILOVObject ilovobject = dataSource.getLOVObject(iprompt.getLOVObjectUUID());
                // The filter always uses the first field of the later prompt's LOV object, and it
                // matches any of the later prompt's values.
                LOVContext.LOVFilter lovfilter = new LOVContext.LOVFilter(ILOVContext.FilterType.EQUAL_TO, ilovobject.getFields().get(0), iprompt.getValues());
                try
                {
                    ilovrowset = dataSource.getLOVRowset(new LOVContext(iprompt, ilovnetwork, lovfilter, false));
                }
                catch (PromptingException prompteException)
                {
                    // A failed rowset fetch stops the walk for the rest of this network, and the
                    // outer loop moves on to the next unit.
                    break;
                }
                while (ilovrowset.next())
                {
                    ILOVObject ilovobject1 = dataSource.getLOVObject(iprompt1.getLOVObjectUUID());
                    // Reads the earlier prompt's value from the first field of its own LOV object
                    // in the current row; the contains check keeps each distinct value once, even
                    // when many rows repeat it.
                    IPromptValue iprompt0 = ilovrowset.getRow().getValue(ilovobject1.getFields().get(0));
                    if (!iprompt1.getValues().contains(iprompt0))
                    {
                        iprompt1.getValues().add(iprompt0);
                    }
                }
            }
        }
    }

    /**
     * Removes the prompts at the end of each network that are not required, stopping at the last required one.
     */
    private void removeUnusedPrompts(IPromptingUnits promptingunits, IPromptingInfoProvider promptinginfoprovider)
    {
        for (IPromptingUnit promptingunit : promptingunits)
        {
            ILOVNetwork ilovnetwork = promptinginfoprovider.getLOVNetwork(promptingunit.getLOVNetworkUUID());
            List<IPrompt> allPrompts = ilovnetwork.getAllPrompts();
            // Stops at index 1, so the first prompt of a network is never removed. For prompts [A,
            // B, C] with only B required, C is removed, the loop stops at B, and A stays.
            for (int i = allPrompts.size() - 1; i > 0; i--)
            {
                IPrompt iprompt = allPrompts.get(i);
                if (!promptingunit.getRequiredPromptIDs().contains(iprompt.getUUID()))
                {
                    ilovnetwork.removePrompt(iprompt.getUUID());
                }
                else
                {
                    break;
                }
            }
        }
    }

    //
    // Parameter values are kept per report document (main report or subreport),
    // so the values for this parameter are looked up for the document that owns it.
    // Without set values, the prompt falls back to its default values.
    //
    @SuppressWarnings("unchecked")
    private void applyParameterValues(IPrompt iprompt, ParameterFieldDefinition parameterFieldDefinition)
    {
        // Password prompts are never pre-filled from stored values or defaults.
        if (iprompt.getIsPassword())
        {
            return;
        }
        ReportDocument reportdocument = this.getDocumentOf(parameterFieldDefinition);
        DataSourceParameters reportViewParameters = context.getDataSourceFor(reportdocument);
        //
        ParameterValues parameterValues = null;
        if (reportViewParameters != null)
        {
            parameterValues = reportViewParameters.findParameterValue(parameterFieldDefinition);
        }
        if ((parameterValues != null) && parameterValues.isValuesSet())
        {
            IPromptValue.IPromptValueList iPromptValueList = toPromptValues(parameterValues);
            iprompt.setValues(iPromptValueList);
        }
        else
        {
            // Defaults are used only when the prompt is still empty, so values already placed on
            // it are kept.
            if (iprompt.getValues().isEmpty())
            {
                iprompt.setValues(iprompt.getDefaultValues());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List<IPromptResolveFeedback> resolvePrompts(IPromptingResolveUnits promptingResolveUnits) throws ParameterException
    {
        List<IPromptResolveFeedback> promptResolveFeedbackList = new ArrayList<IPromptResolveFeedback>();
        for (IPromptingResolveUnit promptingResolveUnit : promptingResolveUnits)
        {
            // The document comes from the subreport name inside the unit ID, not from the unit's
            // network.
            ReportDocument reportdocument = getDocumentForUnit(promptingResolveUnit);
            if (promptingResolveUnit.getPromptingUnit() instanceof IDBLogonPromptingUnit)
            {
                // Logon answers change connection properties only and add nothing to the returned
                // feedback list.
                applyDbLogon(promptingResolveUnit, reportdocument);
            }
            else
            {
                promptResolveFeedbackList.addAll(resolveLovUnit(promptingResolveUnit, reportdocument));
            }
            // The manager of the unit's own document is reset, so answering a subreport unit
            // resets that subreport's data sources.
            DataSourceManager dataSourceManager = (DataSourceManager)reportdocument.getDataSourceManager();
            // The same reset as ModifyParameterCurrentValueCommand.applyValues, in the same order:
            // discard the views' cached data sources, purge the unused (stale) data sources so the
            // data is read again, then mark the parameters modified.
            dataSourceManager.getViewManager().clearCache();
            dataSourceManager.removeStaleDataSources();
            ((ParameterFieldManager)dataSourceManager.getParameterManager()).setModified(true);
        }
        return promptResolveFeedbackList;
    }

    private ReportDocument getDocumentForUnit(IPromptingResolveUnit promptingResolveUnit)
    {
        // Index 1 of the ID holds the subreport name written by makeUnitId; an empty string
        // selects the main report.
        List<String> proptingUnitId = promptingResolveUnit.getPromptingUnit().getID();
        String subRptName = proptingUnitId.get(1);
        return getSubreportDocument(subRptName);
    }

    @SuppressWarnings("unchecked") //Cast to List
    private List<IPromptResolveFeedback> resolveLovUnit(IPromptingResolveUnit promptingResolveUnit, ReportDocument reportdocument) throws ParameterException
    {
        //
        // for the given unit we retrive the list of parameter field definitions,
        // then we retrieve the associated promptValuesList and we loop on the
        // list of parameter field definitions to find the corressponding promptValues
        // we assign the promptValuesList to the given parameter field definition.
        //
        Map<UUID /*promptUUID*/, IPromptValue.IPromptValueList/*values*/> promptValueList = promptingResolveUnit.getPromptsValues();
        // Only the parameters in use in this document are matched, using the same count and
        // accessor as the required pass of fetchPromptingObjects.
        List<ParameterFieldDefinition> parameterFieldDefinitionList = this.findParametersByUuid(promptingResolveUnit.getPromptingUnit().getLOVNetworkUUID(), reportdocument);
        // The network is taken from the document's own prompt manager, not from the clone sent to
        // the client, so applying the values below updates the report definition.
        ILOVNetwork ilovnetwork = reportdocument.getReportDefinition().getPromptManager().getLovNetwork(promptingResolveUnit.getPromptingUnit().getLOVNetworkUUID());
        // Feedback is built before the values are copied onto the network prompts; the two steps
        // read the same map and do not depend on each other's results.
        List<IPromptResolveFeedback> promptResolveFeedbacks = this.resolveFeedbacks(parameterFieldDefinitionList, promptValueList);
        this.applyPromptValues(ilovnetwork, promptValueList);
        return promptResolveFeedbacks;
    }

    private List<IPromptResolveFeedback> resolveFeedbacks(List<ParameterFieldDefinition> parameterFieldDefinitionList, Map<UUID /*promptUUID*/, IPromptValue.IPromptValueList/*values*/> promptValueList)
            throws ParameterException
    {
        List<IPromptResolveFeedback> promptResolveFeedbacks = new ArrayList<IPromptResolveFeedback>();
        // Every parameter whose prompt UUID matches is resolved, so several parameters sharing one
        // prompt each receive the same values. A null result means the document keeps no values
        // for that parameter, and that parameter is left out of the feedback.
        for (UUID promptUUID : promptValueList.keySet())
        {
            IPromptValue.IPromptValueList promptValues = promptValueList.get(promptUUID);
            for (ParameterFieldDefinition parameterfielddefinition : parameterFieldDefinitionList)
            {
                if (parameterfielddefinition.getPromptUUID().equals(promptUUID))
                {
                    IPromptResolveFeedback promptResolveFeedback = this.resolveParameter(parameterfielddefinition, promptValues);
                    if (promptResolveFeedback != null)
                    {
                        promptResolveFeedbacks.add(promptResolveFeedback);
                    }
                }
            }
        }
        return promptResolveFeedbacks;
    }

    private void applyPromptValues(ILOVNetwork ilovnetwork, Map<UUID, IPromptValue.IPromptValueList> promptValueList)
    {
        List<IPrompt> prompts = ilovnetwork.getAllPrompts();
        for (IPrompt prompt : prompts)
        {
            // Prompts missing from the answer map keep whatever values they already had.
            IPromptValue.IPromptValueList values = promptValueList.get(prompt.getUUID());
            if (values != null)
            {
                prompt.setValues(values);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<IPromptResolveFeedback> applyDbLogon(IPromptingResolveUnit promptingResolveUnit, ReportDocument reportdocument)
    {
        List<IPromptResolveFeedback> promptResolveFeedbacks = new ArrayList<IPromptResolveFeedback>();
        Map<UUID, IPromptValue.IPromptValueList> promptValueList = promptingResolveUnit.getPromptsValues();
        IDBLogonPromptingUnit dbpromptingunit = (IDBLogonPromptingUnit)promptingResolveUnit.getPromptingUnit();
        // The connection is found by the unit's name, which buildDbLogonUnits set to the
        // connection name. If it is not found, the answers are ignored.
        IDFMConnection connection = reportdocument.getDataSourceManager().getReportDataFoundation().getConnection(dbpromptingunit.getName());
        if (connection != null)
        {
            for (UUID promptUUID : promptValueList.keySet())
            {
                IPromptValue.IPromptValueList promptValues = promptValueList.get(promptUUID);
                // Each answer list must hold at least one element, and its first element must be a
                // string prompt value; any further elements are not read.
                String sValue = ((CRPromptValue.Str)promptValues.get(0)).getStringValue();
                try
                {
                    // Only the user ID and password answers are written back. Answers for server
                    // or database prompts fall through both branches and are not applied.
                    if (promptUUID.equals(dbpromptingunit.getDBPromptUUID(IDBLogonPromptingUnit.DBLogonPromptType.UserId)))
                    {
                        this.setConnectionProperty(reportdocument, connection, DataConnectionProperty.USER_ID, sValue);
                    }
                    else if (promptUUID.equals(dbpromptingunit.getDBPromptUUID(IDBLogonPromptingUnit.DBLogonPromptType.Password)))
                    {
                        this.setConnectionProperty(reportdocument, connection, DataConnectionProperty.PASSWORD, sValue);
                    }
                }
                catch (CrystalException crystalexception)
                {
                    // With assertions disabled, a failure to set the property is ignored and the
                    // next answer is still processed.
                    assert false : "Unable to set Connection Info";
                }
            }
        }
        return promptResolveFeedbacks;
    }

    private List makeUnitId(PromptUnitKind unitKind, String subreportName, String parameterName)
    {
        // Three entries in a fixed order: the kind name, the subreport name (empty for the main
        // report) and the parameter name. getDocumentForUnit depends on the subreport name staying
        // at index 1.
        List<String> vector= new ArrayList<String>();
        vector.add(unitKind.name());
        vector.add(subreportName);
        vector.add(parameterName);
        return vector;
    }

    /**
     * Search the field manager for parameters that belong to lovnetwork uuid
     */
    private List<ParameterFieldDefinition> findParametersByUuid(UUID lovnetworkUuid, ReportDocument reportdocument)
    {
        List<ParameterFieldDefinition> pfdList = new ArrayList<ParameterFieldDefinition>();
        IFieldManager fieldManager = reportdocument.getReportDefinition().getFieldManager();
        // The same count/accessor pair as the required branch of collectParametersFrom: the
        // parameters in use.
        int parameterFieldDefinitionCount = ((FieldManagerBase) fieldManager).countUsableParameterFields();

        for (int i = 0; i < parameterFieldDefinitionCount; i++)
        {
            ParameterFieldDefinition parameterfielddefinition = ((FieldManagerBase) fieldManager).findUsableParameterField(i);
            // Matches by network UUID, so every in-use parameter of the document that shares the
            // network is returned, in field manager order.
            if (parameterfielddefinition.getLOVNetwork().getUUID().equals(lovnetworkUuid))
            {
                pfdList.add(parameterfielddefinition);
            }
        }
        return pfdList;
    }

    /**
     * Creates a prompting unit for this parameter. Further parameters of the same network are merged into it later.
     */
    private IPromptingUnit createPromptingUnit(ParameterFieldDefinition parameterfielddefinition)
    {
        ReportDocument reportdocument = getDocumentOf(parameterfielddefinition);
        String parameterSubreportName = "";
        if (!reportdocument.isMainReport())
        {
            parameterSubreportName = reportdocument.getReportName();
        }
        // For parameter Region in subreport Sales the name is Region(Sales); in the main report it
        // is just Region. The same text serves as both name and description.
        String parameterDescription = decorateName(parameterSubreportName, parameterfielddefinition.getName());
        PromptingUnit promptingunit = new PromptingUnit(parameterDescription, parameterDescription, parameterfielddefinition.getLOVNetwork().getUUID());
        // The first parameter's prompt is recorded as required, which protects it from
        // removeUnusedPrompts.
        promptingunit.addRequiredPromptID(parameterfielddefinition.getPromptUUID());
        promptingunit.setID(this.makeUnitId(PromptUnitKind.REPORT_PARAMETER, parameterSubreportName, parameterfielddefinition.getName()));
        promptingunit.setPromptUUIDtoParameterMap(new HashMap<UUID, ParameterID>());
        // The map lets a prompt UUID be traced back to a parameter name and subreport name;
        // mergeIntoUnit and the unused-parameter pass add further entries.
        promptingunit.getPromptUUIDtoParameterMap().put(parameterfielddefinition.getPromptUUID(), new ParameterID(parameterfielddefinition.getName(), parameterSubreportName));
        return promptingunit;
    }

    /**
     * Merges this parameter into the existing prompting unit. Used to compress linked parameters into a single prompting unit.
     */
    private void mergeIntoUnit(IPromptingUnit ipromptingunit, ParameterFieldDefinition parameterfielddefinition, ReportDocument reportdocument)
    {
        String pnames = ipromptingunit.getName();
        String s1 = reportdocument.isMainReport()?"":reportdocument.getReportName();
        String decoratedName = decorateName(s1, parameterfielddefinition.getName());
        // Names accumulate with a slash: a unit named Region that receives Region from subreport
        // Sales becomes Region/Region(Sales).
        String fullname = pnames + "/" + decoratedName;
        ipromptingunit.setName(fullname);
        ipromptingunit.setDescription(fullname);
        UUID uuid = parameterfielddefinition.getPromptUUID();
        // The duplicate check stops a prompt that several parameters share from being listed as
        // required more than once.
        if (!ipromptingunit.getRequiredPromptIDs().contains(uuid))
        {
            ipromptingunit.addRequiredPromptID(uuid);
        }
        ((PromptingUnit)ipromptingunit).getPromptUUIDtoParameterMap().put(parameterfielddefinition.getPromptUUID(), new ParameterID(parameterfielddefinition.getName(), s1));
    }

    /**
     * Decorates the prompt name with a subreport name, if applicable
     */
    private String decorateName(String subreportName, String basename)
    {
        // A null or empty subreport name leaves the base name unchanged.
        String retval = basename;
        if ((subreportName != null) && (subreportName.length() > 0))
        {
            retval = retval + openParen + subreportName + closeParen;
        }
        return retval;
    }

    @SuppressWarnings("unchecked")
    private IPromptResolveFeedback resolveParameter(ParameterFieldDefinition parameterfielddefinition, IPromptValue.IPromptValueList vpromptvalue) throws ParameterException
    {
        List<FormulaValue> vformulavalue = null;
        vformulavalue = PromptingUtils.getFormulaValuesFromIPromptValues(vpromptvalue);
        // The definition receives the converted values even when no stored values exist for it and
        // the method returns null below.
        parameterfielddefinition.setValues(vformulavalue);

        ReportDocument reportdocument = getDocumentOf(parameterfielddefinition);

        DataSourceParameters reportViewParameters = context.getDataSourceFor(reportdocument);
        ParameterValues parameterValues = null;
        if (reportViewParameters != null)
        {
            parameterValues = reportViewParameters.findParameterValue(parameterfielddefinition);
        }
        
        if (parameterValues == null)
        {
            // no values are kept for this parameter in its document
            return null;
        }

        // Stored values are replaced, not appended to, so answering twice leaves only the latest
        // answer.
        parameterValues.clearValues();
        for (FormulaValue v : vformulavalue)
        {
            parameterValues.addValue(v);
        }
        // The parameter is registered with the main report's parameter manager, whatever document
        // owns the parameter.
        ParameterFieldManager dataparametermngr = (ParameterFieldManager)context.getReportDocument().getDataSourceManager().getParameterManager();
        // An empty answer keeps the parameter registered only when a value is not required; an
        // empty answer to a required prompt removes it.
        if ((vpromptvalue.size() > 0) || !parameterfielddefinition.getPrompt().getValueRequired())
        {
            dataparametermngr.addParameterField(parameterfielddefinition);
        }
        else
        {
            dataparametermngr.removeParameterField(parameterfielddefinition);
        }
        parameterValues.markValuesSet();
        int vcount = parameterValues.getValueCount();
        List<CrystalValue> vvalues = new ArrayList<CrystalValue>();
        // A nullable parameter with no values reports a single null, which matches the NULL prompt
        // value that toPromptValues produces for the same state.
        if ((vcount == 0) && parameterfielddefinition.isNullable())
        {
            vvalues.add(null);
        }
        else
        {
            for (int i = 0; i < vcount; i++)
            {
                vvalues.add(parameterValues.getValue(i));
            }

        }
        return new PromptResolveFeedback(parameterfielddefinition, vvalues);
    }

    /**
     *  Builds up a list of IPromptValue using data from a ParameterValues object.
     */
    private IPromptValue.IPromptValueList toPromptValues(ParameterValues parameterValues)
    {
        // Returns an empty list, not null, when there are no values and the NULL case does not
        // apply.
        if (parameterValues == null)
        {
            return null;
        }
        IPromptValue.IPromptValueList promptvalues = new PromptValueList();
        int valuecount = parameterValues.getValueCount();
        if (valuecount == 0)
        {
            if (parameterValues.getDefinition().isNullable() && parameterValues.isValuesSet())
            {
                // An empty list means no value only for a prompt that may be left empty; here it
                // stands for NULL.
                assert !parameterValues.getDefinition().allowsEmptyValues();
                promptvalues.add(CRPromptValue.NULL);
            }
        }
        else
        {
            for (int i = 0; i < valuecount; i++)
            {
                CrystalValue crystalvalue = parameterValues.getValue(i);
                // A null entry is passed to the conversion as is. Any value that is not a
                // FormulaValue is dropped, so the result can be shorter than the value count.
                if ((crystalvalue == null) || (crystalvalue instanceof FormulaValue))
                {
                    IPromptValue ipromptvalue = CRPromptValue.fromFormulaValue((FormulaValue)crystalvalue);
                    promptvalues.add(ipromptvalue);
                }
                else
                {
                    assert false : "Parameter value ignored because it is not a FormulaValue";
                }
            }
        }
        return promptvalues;
    }

    //---------------------------------------------------------------------
    // Check if a given parameter should be included in the list or not.
    //---------------------------------------------------------------------
    private boolean shouldInclude(ReportDocument reportDocument, ParameterFieldDefinition parameterfielddefinition,
            IPromptFetchFilter promptFetchFilter)
    {

        // Values are looked up in the parameter's own document, while links are read from the main
        // report's definition, keyed by that document.
        DataSourceParameters reportViewParameters = context.getDataSourceFor(reportDocument);
        ParameterLinkObject parameterLinkObject = getReportDocument().getReportDefinition().getParameterLinkObject(reportDocument);
        // A parameter named in a link item of its document is never offered for prompting.
        if ((parameterLinkObject != null) && (parameterLinkObject.findLinkItem(parameterfielddefinition.getName()) != null))
        {
            return false;
        }

        //
        // Filter on whether the parameter has values
        //
        ParameterValues parameterValues = null;
        if (reportViewParameters != null)
        {
            parameterValues = reportViewParameters.findParameterValue(parameterfielddefinition);
        }
        // This test uses isValid, while pre-filling and NULL handling use isValuesSet, so a
        // parameter can pass one test and not the other.
        if ((parameterValues != null) && parameterValues.isValid())
        {
            if (promptFetchFilter.isExcludeParametersWithValues())
            {
                return false;
            }
        }
        else
        {
            if (promptFetchFilter.isExcludeParametersWithOutValues())
            {
                return false;
            }
        }
        //
        // Filter on how the parameter is shown on the viewer panel
        //
        if (promptFetchFilter.isExcludeEditableParameters()
                && parameterfielddefinition.getShowOnViewerPanel().equals(ParameterFieldDefinition.ShowOnViewerPanelType.EDITABLE))
        {
            return false;
        }
        else if (promptFetchFilter.isExcludeDoNotShowParameters()
                && parameterfielddefinition.getShowOnViewerPanel().equals(ParameterFieldDefinition.ShowOnViewerPanelType.DO_NOT_SHOW))
        {
            return false;
        }
        else if (promptFetchFilter.isExcludeReadOnlyParameters()
                && parameterfielddefinition.getShowOnViewerPanel().equals(ParameterFieldDefinition.ShowOnViewerPanelType.READ_ONLY))
        {
            return false;
        }

        return true;
    }

    private ReportDocument getReportDocument()
    {
        // A null context yields a null document, which callers such as getSubreportDocument then
        // dereference.
        if (context == null)
        {
            return null;
        }
        return context.getReportDocument();
    }

    /**
     * Returns the report document that owns the given parameter field definition.
     */
    private ReportDocument getDocumentOf(ParameterFieldDefinition parameterfielddefinition)
    {
        // A null definition yields a null document; callers that go on to use the document do not
        // check for this.
        if (parameterfielddefinition == null)
        {
            return null;
        }
        return parameterfielddefinition.getFieldManager().getReportDefinition().getReportDocument();
    }

    private ReportDocument getSubreportDocument(String subreportName)
    {
        ReportDocument reportdocument = getReportDocument();
        // A non-empty name is resolved through the main report; the result of findSubReport is
        // returned without a check.
        if ((subreportName != null) && (subreportName.length() != 0))
        {
            reportdocument = reportdocument.findSubReport(subreportName);
        }
        else
        {
            assert reportdocument.isMainReport();
        }
        return reportdocument;
    }

    private List<ParameterFieldDefinition> collectParameters(IPromptFetchFilter promptFetchFilter, boolean getRequired)
    {
        ReportDocument mainReportDoc = getReportDocument();
        // The main report's list is extended in place with each included subreport's parameters,
        // so the main report's parameters always come first.
        List<ParameterFieldDefinition> results = collectParametersFrom(mainReportDoc, promptFetchFilter, getRequired);
        if (!promptFetchFilter.isExcludeAllSubreports())
        {
            for (SubreportObject subreportObject : ReportHelper.getSubreportObjects(mainReportDoc.getReportDefinition()))
            {
                // only add on-demand parms if the filter wants them
                if (subreportObject.isOnDemand() && promptFetchFilter.isExcludeOnDemandSubreports())
                {
                    continue; // this skips the sub and all further code in this loop.
                }
                results.addAll(collectParametersFrom(subreportObject.getSubreportDocument(), promptFetchFilter, getRequired));
            }
        }
        return results;
    }

    private List<ParameterFieldDefinition> collectParametersFrom(ReportDocument reportDocument, IPromptFetchFilter promptFetchFilter, boolean getRequired)
    {
        List<ParameterFieldDefinition> list = new ArrayList<ParameterFieldDefinition>();
        IFieldManager fieldManager = reportDocument.getReportDefinition().getFieldManager();
        int nbParameters;
        if (getRequired)
        {
            // The required flag picks between two counts and accessors of the field manager; the
            // same pair is used by findParametersByUuid for required parameters only. Required =
            // the parameters in use (the 002 viewing request handler checks exactly these for
            // missing values); the other pass takes every parameter, so the loop in
            // getPromptingUnits that skips the mandatory ones is left with the unused parameters.
            nbParameters = ((FieldManagerBase) fieldManager).countUsableParameterFields();
        }
        else
        {
            nbParameters = fieldManager.getParameterFieldCount();
        }
        for (int c = 0; c < nbParameters; c++)
        {
            ParameterFieldDefinition parameterfielddefinition = null;
            if (getRequired)
            {
                parameterfielddefinition = ((FieldManagerBase) fieldManager).findUsableParameterField(c);
            }
            else
            {
                parameterfielddefinition = fieldManager.getParameterFieldAt(c);
            }
            // Both passes apply the same inclusion filter, so a parameter excluded in one pass is
            // excluded in the other as well.
            if (this.shouldInclude(reportDocument, parameterfielddefinition, promptFetchFilter))
            {
                list.add(parameterfielddefinition);
            }
        }
        return list;
    }

    /**
     * Makes a list of Prompting Units for the connections of the document that fail to log on.
     */
    private IPromptingUnits buildDbLogonUnits(CRPromptingInfoProvider promptinginfoprovider, ReportDocument reportdocument)
    {
        final String EMPTY_NAME = "";
        IPromptingUnits promptingunits = new PromptingUnits();
        //
        // go through the connections and make a prompting unit per each
        //
        for (IDFMConnection connection : reportdocument.getDataSourceManager().getReportDataFoundation().getConnections())
        {
            // Connecting is tried for each unconnected connection; only a logon failure produces a
            // unit. Connections that are already connected or that connect now get none.
            if (!connection.isConnected())
            {
                try
                {
                    connection.connect();
                }
                catch (LogonFailureException logonFailureException)
                {
                    //
                    // we are unable to log on to the given connection so we
                    // need to build a prompting unit for this connection.
                    //

                    ILOVNetwork ilovnetwork = DBLogonPromptingUnit.createDBLogonLOVNetwork(
                            connection.getName(), this.locale);
                    DBLogonPromptingUnit dblogonpromptingunit = new DBLogonPromptingUnit(connection.getName(), ilovnetwork);
                    String parameterSubReportName = reportdocument.isMainReport() ? EMPTY_NAME : reportdocument.getReportName();
                    // The parameter slot is empty for logon units, and the subreport slot lets
                    // resolvePrompts find the connection's document again.
                    dblogonpromptingunit.setID(this.makeUnitId(PromptUnitKind.DB_LOGON, parameterSubReportName, EMPTY_NAME));

                    // The data source must be attached to the network before values are filled in
                    // and the network is registered, because the provider receives both the
                    // network and its data source.
                    ILOVDataSource ilovdatasource = this.createLovDataSource(ilovnetwork, dblogonpromptingunit);
                    ilovnetwork.setLOVDataSource(ilovdatasource);

                    this.fillDbLogonValues(ilovnetwork, dblogonpromptingunit, connection);
                    // Add the newly created prompting unit
                    //
                    promptingunits.add(dblogonpromptingunit);
                    promptinginfoprovider.addLOVNetwork(ilovnetwork);
                    promptinginfoprovider.addLOVDataSource(ilovdatasource);
                }
            }
        }
        return promptingunits;
    }

    @SuppressWarnings("unchecked")
    private ILOVDataSource createLovDataSource(ILOVNetwork ilovnetwork, IDBLogonPromptingUnit dblogonpromptingunit)
    {
        List lovobjects = new ArrayList<>();
        //
        // build lov objects for each of the prompts
        //
        List<IPrompt> prompts = ilovnetwork.getAllPrompts();
        for (IPrompt iPrompt : prompts)
        {
            IPrompt promptscurr = iPrompt;
            // Each prompt is given a fresh random LOV object UUID, so units built for the same
            // connection on different calls never share object IDs.
            UUID lovobjectuuid = UUID.randomUUID();
            promptscurr.setLOVObjectUUID(lovobjectuuid);
            lovobjects.add(PromptingUtils.makeStaticLOVObject(promptscurr));
        }
        // The data source gets a new random UUID and a fixed name. Its content is one static LOV
        // object per prompt, built from the prompt as it stands.
        return CRLOVFactory.getStaticLOVFactory().makeLOVDataSource(UUID.randomUUID(), "DBLOVDataSource", null, lovobjects);
    }

    private void fillDbLogonValues(ILOVNetwork ilovnetwork, IDBLogonPromptingUnit dblogonpromptingunit, IDFMConnection connection)
    {
        // Server, database and user ID are pre-filled from the connection; the password prompt is
        // left empty.
        IPrompt iprompt = ilovnetwork.getPrompt(dblogonpromptingunit.getDBPromptUUID(IDBLogonPromptingUnit.DBLogonPromptType.Server));
        IPrompt iprompt1 = ilovnetwork.getPrompt(dblogonpromptingunit.getDBPromptUUID(IDBLogonPromptingUnit.DBLogonPromptType.Database));
        IPrompt iprompt2 = ilovnetwork.getPrompt(dblogonpromptingunit.getDBPromptUUID(IDBLogonPromptingUnit.DBLogonPromptType.UserId));
        // A new list is created for each prompt so that no two prompts share the same value list.
        IPromptValue.IPromptValueList vpromptvalue = new PromptValueList();
        vpromptvalue.add(CRPromptValue.fromFormulaValue(StringValue.fromString(connection.getServerName())));
        iprompt.setValues(vpromptvalue);
        vpromptvalue = new PromptValueList();
        vpromptvalue.add(CRPromptValue.fromFormulaValue(StringValue.fromString(connection.getDatabaseName())));
        iprompt1.setValues(vpromptvalue);
        vpromptvalue = new PromptValueList();
        vpromptvalue.add(CRPromptValue.fromFormulaValue(StringValue.fromString(connection.getUserId())));
        iprompt2.setValues(vpromptvalue);
    }

    private void setConnectionProperty(ReportDocument reportdocument, IDFMConnection connection, DataConnectionProperty dataconnectionproperty, String s) throws CrystalException
    {
        // The string is wrapped as a StringValue and written through the document's data
        // foundation; a failure surfaces as CrystalException to applyDbLogon.
        reportdocument.getReportDefinition().getDataFoundation().setConnectionProperty(connection, dataconnectionproperty, StringValue.fromString(s));
    }
}
