/*
 * Holds a report client document's data definition and database, and answers questions about them:
 * which fields a filter can use, which live field, group or sort in the definition matches a given
 * one, and which field a formula-form string names. Each accessor builds a fresh sub-controller
 * (filters, groups, sorts, formulas, parameters, summaries, running totals, alerts) around this
 * instance, so all of them read the same dataDefinition and database fields. Dispatched events and
 * parameter changes set a refreshing flag, which a subreport passes on to its main report's
 * controller and which, on a main report, clears the cached parameter value holders. The
 * definition, database and report document arrive through setters and must be set before the
 * lookups that read them. Summary formula forms are parsed back into SummaryField objects by
 * tokenizing the operation, the fields and the group references.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.xml.serialization.IXMLSerializable;

import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.GroupNameHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.SpecialFieldHelper;
import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.IRequestAction;
import com.dranetor.proxy.remoteagent.RequestPriority;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Filter;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.GroupNameField;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IFilterItem;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IProcedure;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.data.SpecialField;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.IDataDefController;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

public class DataDefController extends ReportDocumentAction implements IDataDefController {
    /**
     * Null until setDataDefinition runs; getFilter and getFilterController throw
     * NullPointerException while it is null, and most other lookups read it without a check.
     */
    IDataDefinition dataDefinition = null;
    /**
     * Walked table by table in findDbField and findDataFieldByName, so it must be set through
     * setDatabase before any field lookup.
     */
    private IDatabase database = null;
    /**
     * Maps keys to ParameterValueHolder objects, as refreshParameterValues casts them. The bag is
     * handed out live and is swapped for an empty one whenever clearParameterValues runs on a
     * loaded definition.
     */
    private PropertyBag parameterValues = new PropertyBag();
    // Set once the main report's parameter fields have been fetched from the server.
    private boolean mainReportParameterRegistered = false;
    /**
     * Goes back to false only through setBusy or through clearParameterValues when a data
     * definition is loaded.
     */
    private boolean busy = false;
    /**
     * Written only by setRefreshing, which on a subreport also writes the same value into the main
     * report's controller.
     */
    private boolean refreshing = false;
    /**
     * Supplies the option bits and the report name; isOption2Set, isOption8Set and getReportName
     * dereference it, so it must be set first.
     */
    private IReportDocument reportDocument = null;
    /**
     * Also passed to the superclass. It is kept here so the controller can tell a subreport from a
     * main report by its runtime type and reach the main report.
     */
    private IReportClientDocument clientDocument = null;

    DataDefController(IReportClientDocument clientDocument) {
        super(clientDocument);
        this.clientDocument = clientDocument;
    }

    /**
     * Only summary fields and formula fields count as calculated. A null field throws instead of
     * answering false.
     */
    boolean isCalculatedField(IField field) {
        if (field == null) {
            throw new NullPointerException();
        } else if (field instanceof ISummaryField) {
            return true;
        } else {
            return field instanceof IFormulaField;
        }
    }

    /**
     * Record and saved-data filters use the record rules, and group filters accept only calculated
     * fields. Any other filter type, viewTime included, throws IllegalArgumentException.
     */
    boolean isFilterableField(FilterType filterType, IField field) {
        if (field == null) {
            throw new NullPointerException();
        } else {
            IField checkedField = field;
            if (filterType != FilterType.record && filterType != FilterType.savedData) {
                if (filterType == FilterType.group) {
                    return this.isCalculatedField(checkedField);
                } else {
                    throw new IllegalArgumentException();
                }
            } else {
                return this.isRecordFilterable(checkedField);
            }
        }
    }

    /**
     * Summary fields are never record-filterable, and parameter fields are not either. Database
     * fields qualify only when FieldHelper calls their type primitive, formula fields only when
     * recurring, and any other kind of field always qualifies.
     */
    boolean isRecordFilterable(IField field) {
        if (field == null) {
            throw new NullPointerException();
        } else if (field instanceof ISummaryField) {
            return false;
        } else if (field instanceof IDBField) {
            return FieldHelper.isPrimitiveType(((IDBField)field).getType());
        } else if (field instanceof IFormulaField) {
            return ((IFormulaField)field).getIsRecurring();
        } else {
            return !(field instanceof IParameterField);
        }
    }

    /**
     * Matches by formula form, ignoring case, across every table's data fields, and the first hit
     * in table order wins, so "{orders.amount}" finds a data field whose form is
     * "{Orders.Amount}". A null field or an empty formula form gives null without touching the
     * database.
     */
    IField findDbField(IDBField field) {
        if (field == null) {
            return null;
        } else {
            String formulaForm = field.getFormulaForm();
            if (formulaForm.length() == 0) {
                return null;
            } else {
                Tables tables = this.database.getTables();
                int tableCount = tables.size();

                for(int tableIndex = 0; tableIndex < tableCount; ++tableIndex) {
                    Fields dataFields = tables.getTable(tableIndex).getDataFields();
                    int fieldCount = dataFields.size();

                    for(int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
                        IField dataField = dataFields.getField(fieldIndex);
                        if (formulaForm.equalsIgnoreCase(dataField.getFormulaForm())) {
                            return dataField;
                        }
                    }
                }

                return null;
            }
        }
    }

    /**
     * Dispatches on the field's kind: the matching sub-controller finds an index, and the field at
     * that index in the definition's own collection is returned, so callers get the live instance
     * rather than their copy. Kinds that are not handled, and fields that are not found, give
     * null.
     */
    IField findMatchingField(IField field) {
        if (field == null) {
            return null;
        } else if (field instanceof IDBField) {
            return this.findDbField((IDBField)field);
        } else {
            int index;
            if (field instanceof ISummaryField) {
                // Summary fields are searched among the result fields, not the summary field
                // collection, so a summary that is not placed in the results has no match.
                index = this.getResultFieldController().indexOfField(field);
                if (index >= 0) {
                    return this.dataDefinition.getResultFields().getField(index);
                }
            } else if (field instanceof IParameterField) {
                index = this.getParameterFieldController().indexOfField((IParameterField)field);
                if (index >= 0) {
                    return this.dataDefinition.getParameterFields().getField(index);
                }
            } else if (field instanceof IFormulaField) {
                index = this.getFormulaFieldController().findFormulaFieldIndex((IFormulaField)field);
                if (index >= 0) {
                    return this.dataDefinition.getFormulaFields().getField(index);
                }
            } else {
                // Any field that is not a database, summary, parameter, formula or running total
                // field ends here with null.
                if (!(field instanceof IRunningTotalField)) {
                    return null;
                }

                index = this.getRunningTotalFieldController().findIndexByFormulaName((IRunningTotalField)field);
                if (index >= 0) {
                    return this.dataDefinition.getRunningTotalFields().getField(index);
                }
            }

            return null;
        }
    }

    /**
     * Returns the first group in the definition that DataDefinitionHelper calls equal, i.e. the
     * definition's own object; no match gives null.
     */
    IGroup findMatchingGroup(IGroup group) {
        if (group == null) {
            return null;
        } else {
            Groups groups = this.dataDefinition.getGroups();
            int groupCount = groups.size();

            for(int index = 0; index < groupCount; ++index) {
                IGroup candidate = groups.getGroup(index);
                if (DataDefinitionHelper.areEqualGroups(candidate, group)) {
                    return candidate;
                }
            }

            return null;
        }
    }

    /**
     * With groupSort true, the sort attached to each group is compared in group order; with it
     * false, only the record sorts are searched. The first equal sort is returned.
     */
    ISort findMatchingSort(ISort sort, boolean groupSort) {
        if (sort == null) {
            return null;
        } else {
            if (groupSort) {
                Groups groups = this.dataDefinition.getGroups();
                int groupCount = groups.size();

                for(int index = 0; index < groupCount; ++index) {
                    ISort candidate = groups.getGroup(index).getSort();
                    if (DataDefinitionHelper.areEqualSorts(candidate, sort)) {
                        return candidate;
                    }
                }
            } else {
                Sorts recordSorts = this.dataDefinition.getRecordSorts();
                int sortCount = recordSorts.size();

                for(int index = 0; index < sortCount; ++index) {
                    ISort candidate = recordSorts.getSort(index);
                    if (DataDefinitionHelper.areEqualSorts(candidate, sort)) {
                        return candidate;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Looks up the formula name with the controller's locale in each table in turn; the first
     * table that contains the name wins.
     */
    private IField findDataFieldByName(String name) {
        Tables tables = this.database.getTables();
        int tableCount = tables.size();

        for(int tableIndex = 0; tableIndex < tableCount; ++tableIndex) {
            Fields dataFields = tables.getTable(tableIndex).getDataFields();
            int found = dataFields.find(name, FieldDisplayNameType.formulaName, this.getLocale());
            if (found >= 0) {
                return dataFields.getField(found);
            }
        }

        return null;
    }

    /**
     * Search order is database fields, result fields by formula, parameter fields, formula fields,
     * then running totals. A name present in two collections therefore resolves to the earlier
     * one, and null means no collection has it.
     */
    IField findFieldByName(String name) {
        IDBField dbField = (IDBField)this.findDataFieldByName(name);
        if (dbField != null) {
            return dbField;
        } else {
            int resultIndex = this.getResultFieldController().indexOfFormula(name);
            if (resultIndex >= 0) {
                return this.dataDefinition.getResultFields().getField(resultIndex);
            } else {
                int found = this.dataDefinition.getParameterFields().find(name, FieldDisplayNameType.formulaName, this.getLocale());
                if (found >= 0) {
                    return this.dataDefinition.getParameterFields().getField(found);
                } else {
                    found = this.dataDefinition.getFormulaFields().find(name, FieldDisplayNameType.formulaName, this.getLocale());
                    if (found >= 0) {
                        return this.dataDefinition.getFormulaFields().getField(found);
                    } else {
                        found = this.dataDefinition.getRunningTotalFields().find(name, FieldDisplayNameType.formulaName, this.getLocale());
                        return found >= 0 ? this.dataDefinition.getRunningTotalFields().getField(found) : null;
                    }
                }
            }
        }
    }

    /**
     * This fans controller events out to the data definition listeners. Any event object that is
     * not a DataDefControllerEvent is rejected with IllegalArgumentException.
     */
    @Override
    void dispatchEvent(ControllerEventType event, EventObject eventObject) throws ReportSDKException {
        // The type check comes before any state change, so a wrong event object neither sets
        // refreshing nor reaches a listener.
        if (!(eventObject instanceof DataDefControllerEvent)) {
            throw new IllegalArgumentException();
        } else {
            DataDefControllerEvent dataDefEvent = (DataDefControllerEvent)eventObject;
            // Event ids 0, 8 and 3 mark the data as needing a refresh. Id 3 does so only when the
            // change kind is not an alert change (17). Refreshing is set before any listener runs, so
            // listeners already see the new state.
            switch(event.value()) {
                case 0:
                case 8:
                    this.setRefreshing(true);
                    break;
                case 3:
                    if (dataDefEvent.getChangeType() != ActionKind.KIND_17) {
                        this.setRefreshing(true);
                    }
            }

            // Listeners are taken as a snapshot array, so a listener that adds or removes
            // listeners during dispatch does not change this pass.
            EventListener[] listeners = this.getListeners().toArray(new EventListener[0]);
            EventListener[] listenerArray = listeners;
            int listenerCount = listeners.length;

            for(int index = 0; index < listenerCount; ++index) {
                EventListener listener = listenerArray[index];
                // Every registered listener is cast, so a listener of another type causes a
                // ClassCastException partway through the dispatch.
                IDataDefControllerEventListener dataDefListener = (IDataDefControllerEventListener)listener;
                switch(event.value()) {
                    case 0:
                        dataDefListener.onAdded(dataDefEvent);
                        break;
                    case 1:
                        dataDefListener.onAdding(dataDefEvent);
                        break;
                    // Event ids 2 and 5, and any id not listed, reach no listener method.
                    case 2:
                    case 5:
                    default:
                        break;
                    case 3:
                        dataDefListener.onChanged(dataDefEvent);
                        break;
                    case 4:
                        dataDefListener.onChanging(dataDefEvent);
                        break;
                    case 6:
                        dataDefListener.onMoved(dataDefEvent);
                        break;
                    case 7:
                        dataDefListener.onMoving(dataDefEvent);
                        break;
                    case 8:
                        dataDefListener.onRemoved(dataDefEvent);
                        break;
                    case 9:
                        dataDefListener.onRemoving(dataDefEvent);
                }
            }

        }
    }

    /**
     * Returns the live bag, so a caller's changes show up here until the next clear or
     * replacement.
     */
    PropertyBag getSubreportParameterHolders() {
        return this.parameterValues;
    }

    IDatabase getDatabase() {
        return this.database;
    }

    public IDataDefinition getDataDefinition() {
        return this.dataDefinition;
    }

    /**
     * Casts the filter to Filter; for a filter type that getFilter does not map, the null result
     * fails here.
     */
    IFilterItem getFilterItem(FilterType filterType, int index) {
        return ((Filter)this.getFilter(filterType)).getFilterItems().get(index);
    }

    /**
     * Only record, group and saved-data filters are mapped; viewTime and any other type give null
     * here, although getFilterController does build a viewTime controller.
     */
    IFilter getFilter(FilterType filterType) {
        if (this.dataDefinition == null) {
            throw new NullPointerException();
        } else if (filterType == FilterType.record) {
            return this.dataDefinition.getRecordFilter();
        } else if (filterType == FilterType.group) {
            return this.dataDefinition.getGroupFilter();
        } else {
            return (filterType == FilterType.savedData ? this.dataDefinition.getSavedDataFilter() : null);
        }
    }

    /**
     * Every branch builds a new controller; a null dataDefinition throws before the type is
     * examined.
     */
    FilterController getFilterController(FilterType filterType) {
        if (this.dataDefinition == null) {
            throw new NullPointerException();
        } else if (filterType == FilterType.record) {
            return this.getRecordFilterController();
        } else if (filterType == FilterType.group) {
            return this.getGroupFilterController();
        } else if (filterType == FilterType.viewTime) {
            return new FilterController(this, FilterType.viewTime);
        } else {
            return (filterType == FilterType.savedData ? this.getSavedDataFilterController() : null);
        }
    }

    /**
     * Like the other public controller accessors, this builds a new wrapper on each call and
     * caches nothing, so repeated calls share state only through this controller.
     */
    public FormulaFieldController getFormulaFieldController() {
        return new FormulaFieldController(this);
    }

    public GroupController getGroupController() {
        return new GroupController(this);
    }

    public FilterController getGroupFilterController() {
        return new FilterController(this, FilterType.group);
    }

    public ParameterFieldController getParameterFieldController() {
        return new ParameterFieldController(this);
    }

    public FilterController getRecordFilterController() {
        return new FilterController(this, FilterType.record);
    }

    public FilterController getViewTimeFilterController() {
        return new FilterController(this, FilterType.viewTime);
    }

    /**
     * Gives null when there is no client document, and also when fetching the report definition
     * controller throws. Callers such as parseSummaryField and updateHierarchicalSummaries
     * dereference the result directly.
     */
    ReportDefController getReportDefController() {
        try {
            return this.clientDocument == null ? null : this.clientDocument.getReportDefController();
        } catch (ReportSDKException e) {
            return null;
        }
    }

    public ResultFieldController getResultFieldController() {
        return new ResultFieldController(this);
    }

    public RecordSortController getRecordSortController() {
        return new RecordSortController(this);
    }

    public GroupSortController getGroupSortController() {
        return new GroupSortController(this);
    }

    public FilterController getSavedDataFilterController() {
        return new FilterController(this, FilterType.savedData);
    }

    public SummaryFieldController getSummaryFieldController() {
        return new SummaryFieldController(this);
    }

    public RunningTotalFieldController getRunningTotalFieldController() {
        return new RunningTotalFieldController(this);
    }

    public AlertController getAlertController() {
        return new AlertController(this);
    }

    /**
     * Tests bit value 2 of the report document options; needs reportDocument set.
     */
    boolean isOption2Set() {
        return (this.reportDocument.getOptions() & 2) != 0;
    }

    /**
     * A subreport is recognised solely by the client document being a SubreportClientDocument.
     */
    boolean isSubreport() {
        return this.clientDocument instanceof SubreportClientDocument;
    }

    /**
     * The main report of this controller's document (the document itself for a main report).
     */
    private ReportClientDocument getMainClientDocument() {
        return this.isSubreport() ? ((SubreportClientDocument)this.clientDocument).getMainReport() : (ReportClientDocument)this.clientDocument;
    }

    boolean hasSubreports() throws ReportSDKException {
        // Subreport names always come from the main report, so a subreport controller also sees
        // its siblings; a null or empty name list answers false.
        com.dranetor.sdk.occa.report.lib.IStrings names = this.getMainClientDocument().getSubreportNames();
        return names != null && names.size() > 0;
    }

    /**
     * True when some subreport of the main report has subreport links.
     */
    boolean hasLinkedSubreports() throws ReportSDKException {
        ReportClientDocument mainDocument = this.getMainClientDocument();
        com.dranetor.sdk.occa.report.lib.IStrings names = mainDocument.getSubreportNames();
        for (int index = 0; names != null && index < names.size(); ++index) {
            // Links are read per name through the main report's subreport controller, and the
            // first name with at least one link ends the scan.
            com.dranetor.sdk.occa.report.definition.SubreportLinks links = mainDocument.getSubreportController().getSubreportLinks(names.getString(index));
            if (links != null && links.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a parameter field takes its values from a data source (it has a browse field).
     */
    boolean hasDynamicSource() {
        // A missing definition is treated as having no parameter fields, so the answer is false
        // rather than an exception.
        Fields parameterFields = this.dataDefinition == null ? null : this.dataDefinition.getParameterFields();
        for (int index = 0; parameterFields != null && index < parameterFields.size(); ++index) {
            IField field = parameterFields.getField(index);
            if (field instanceof IParameterField && ((IParameterField)field).getBrowseField() != null) {
                return true;
            }
        }
        return false;
    }

    boolean isMainReportParameterRegistered() {
        return this.mainReportParameterRegistered;
    }

    void setMainReportParameterRegistered(boolean registered) {
        this.mainReportParameterRegistered = registered;
    }

    String getReportName() {
        return this.reportDocument.getName();
    }

    /**
     * Tests bit value 8 of the report document options; refreshParameterFieldIfNeeded skips
     * setting refreshing when it is set.
     */
    boolean isOption8Set() {
        return (this.reportDocument.getOptions() & 8) != 0;
    }

    /**
     * True as soon as one group's options report hierarchical sorting; a null or empty group list,
     * null groups and groups without options all count as not hierarchical.
     */
    boolean hasHierarchicalSort() {
        Groups groups = this.dataDefinition.getGroups();
        if (groups != null && groups.size() != 0) {
            for(int index = 0; index < groups.size(); ++index) {
                IGroup group = groups.getGroup(index);
                if (group != null && group.getOptions() != null && group.getOptions().isSortedHierarchically()) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    boolean isRefreshing() {
        return this.refreshing;
    }

    boolean isBusy() {
        return this.busy;
    }

    /**
     * A null parameter always counts as needing a refresh, and the refresh is skipped whenever
     * option bit 8 is set on the report document.
     */
    void refreshParameterFieldIfNeeded(IParameterField parameterField) throws ReportSDKException {
        boolean needsRefresh = true;
        if (parameterField != null) {
            // usage bit 0x20 always needs a refresh, bit 0x10 alone does not
            boolean flag20 = (((ParameterField)parameterField).getUsage() & 32) != 0;
            boolean flag10 = (((ParameterField)parameterField).getUsage() & 16) != 0;
            // Worked cases: usage 0x10 gives false, because the 0x10 bit is set and 0x20 is not;
            // usage 0x30 gives true because of 0x20; usage 0 gives true because 0x10 is clear.
            needsRefresh = flag20 || !flag10;
        }

        if (needsRefresh && !this.isOption8Set()) {
            this.setRefreshing(true);
        }

    }

    /**
     * Acts only on a refresh state. Parameters held for subreports are updated first under their
     * own report names, then the main report's parameters with a null report name. A
     * ReportSDKException stops the remaining updates silently.
     */
    void refreshParameterValues(RowsetChangeEvent event) {
        if (this.reportDocument != null) {
            try {
                if (event.getGroupState() == CacheStatusChangeType.refresh) {
                    // The event source is cast to RowsetController outside the caught type, so any
                    // other source type escapes as a ClassCastException.
                    int refreshOptions = ((RowsetController)event.getSource()).getRefreshOptions();
                    Iterator keys = this.parameterValues.keySet().iterator();

                    while(keys.hasNext()) {
                        Object key = keys.next();
                        Fields holderFields = ((ParameterValueHolder)this.parameterValues.get(key)).getFields();
                        int fieldCount = holderFields.size();

                        for(int index = 0; index < fieldCount; ++index) {
                            IParameterField parameterField = (IParameterField)holderFields.getField(index);
                            this.updateParameterValues(parameterField.getReportName(), parameterField, refreshOptions);
                        }
                    }

                    Fields parameterFields = this.dataDefinition.getParameterFields();
                    int parameterCount = parameterFields.size();

                    for(int index = 0; index < parameterCount; ++index) {
                        this.updateParameterValues((String)null, (IParameterField)parameterFields.getField(index), refreshOptions);
                    }
                }
            } catch (ReportSDKException e) {
                return;
            }
        }
    }

    void loadPromptParameters(RowsetChangeEvent event) {
        if (this.reportDocument != null) {
            try {
                if (event.getGroupState() == CacheStatusChangeType.refresh) {
                    int refreshOptions = ((RowsetController)event.getSource()).getRefreshOptions();
                    // Refresh option bit 1 is the same bit updateParameterValues uses to decide
                    // whether to keep current values; prompting runs only when it is clear.
                    if ((refreshOptions & 1) == 0) {
                        PropertyBag options = new PropertyBag();
                        options.put("All", Boolean.TRUE);
                        options.put("IncludeOndemandSubreport", Boolean.TRUE);
                        // Asks for every prompt parameter, on-demand subreports included; the
                        // returned fields are not used here, only the call itself.
                        this.getParameterFieldController().getPromptParameterFields(options);
                    }
                }
            } catch (ReportSDKException e) {
                return;
            }
        }
    }

    /**
     * Only an added procedure or command table (change type 2) and change type 6 whose changed
     * object is a Fields collection are handled. Each parameter field in it is added as a parameter
     * action with index -1. Any exception stops the remaining fields and is not reported.
     */
    void onObjectChanged(DatabaseControllerEvent event) {
        try {
            Fields fields = null;
            ChangeType2 changeType = event.getKind();
            Object changedObject = event.getData();
            if (changeType.getCode() == 2 && changedObject instanceof IProcedure) {
                fields = ((IProcedure)changedObject).getParameters();
            } else if (changeType.getCode() == 6 && changedObject instanceof Fields) {
                fields = (Fields)changedObject;
            }

            if (fields != null) {
                // One handler object is reused: each field is placed into it with restoreObjectAt
                // and executed at once, before the next field replaces it.
                ParameterFieldHandler action = new ParameterFieldHandler();
                action.setController(this);
                int fieldCount = fields.size();

                for(int index = 0; index < fieldCount; ++index) {
                    action.restoreObjectAt(-1, fields.getField(index));
                    this.executeRequest(action);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    void checkChangeType(DatabaseControllerEvent event) {
        ChangeType2 changeType = event.getKind();
        if (changeType.getCode() != 2 && changeType.getCode() == 4) {
        }

    }

    void checkFieldMappingChange(DatabaseControllerEvent event) {
        if (event.getKind().getCode() == 5 && !(event.getData() instanceof FieldMappingInfos)) {
        }

    }

    // Walks a parameter reference of the form {?name}[n]; never answers true.
    boolean isValidParameterReference(String reference, IParameterField parameterField, int options) {
        // A null reference or parameter field throws NullPointerException, and an empty reference
        // returns false before any parsing.
        if (reference != null && parameterField != null) {
            if (reference.length() == 0) {
                return false;
            } else {
                String remaining = reference;
                int length = remaining.length();

                for(int index = 0; index < length; ++index) {
                    if (remaining.substring(index, index + 0).equals("{")) {
                        remaining = remaining.substring(index + 1);
                        break;
                    }

                    if (remaining.charAt(index) != ' ') {
                        return false;
                    }
                }

                String parameterName = null;
                int nameLength = 0;

                for(int index = 0; index < length; ++index) {
                    if (remaining.substring(index, index + 0).equals("?")) {
                        parameterName = remaining.substring(index + 1);
                        nameLength = 0;
                        remaining = remaining.substring(index + 1);
                        break;
                    }

                    if (remaining.charAt(index) != ' ') {
                        return false;
                    }
                }

                for(int index = 0; index < length; ++index) {
                    if (remaining.substring(index, index + 0).equals("}")) {
                        remaining = remaining + remaining.substring(index + 1);
                        break;
                    }

                    ++nameLength;
                }

                int hasIndex = 0;

                for(int index = 0; index < length; ++index) {
                    if (remaining.charAt(index) == '[') {
                        remaining = remaining.substring(index + 1);
                        hasIndex = 1;
                        break;
                    }

                    if (remaining.charAt(index) != ' ') {
                        return false;
                    }
                }

                if (hasIndex != 0) {
                    String indexText = remaining;
                    int indexLength = 0;

                    for(int index = 0; index < length; ++index) {
                        if (remaining.charAt(index) == ']') {
                            remaining = remaining.substring(index + 1);
                            break;
                        }

                        ++indexLength;
                    }

                    for(int index = 0; index < length; ++index) {
                        if (remaining.charAt(index) == ' ') {
                            return false;
                        }
                    }

                    Integer.parseInt(indexText);
                }

                for(int index = nameLength - 1; index > 0 && parameterName.charAt(index) == ' '; --index) {
                    --nameLength;
                }

                String lookupName = parameterName;
                Fields parameterFields = this.dataDefinition.getParameterFields();
                int found = parameterFields.find(lookupName, FieldDisplayNameType.fieldName, Locale.getDefault());
                IParameterField matchingField = (IParameterField)parameterFields.get(found);
                return false;
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * beforeExecute always runs before execute. The action goes straight to execution instead of
     * through recordAction, as modifyFieldName's command does.
     */
    private void executeRequest(ModifiableObject action) throws ReportSDKException {
        action.beforeExecute();
        action.execute();
    }

    /**
     * Pulls every formula text from the remote agent with a normal-priority request and writes
     * each one onto the formula field with the same formula name.
     */
    void refreshFormulaFieldTexts() throws ReportSDKException {
        if (this.getRemoteAgent() == null) {
            // A missing remote agent is reported through throwReportSDKServerException before any
            // request is sent.
            ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", this.getLocale()));
        }

        ResultInfo resultInfo = this.getRemoteAgent().requestWithPriority(203, 0, (IXMLSerializable)null, RequestPriority.NORMAL);
        // A failed result code is turned into an exception before the result object is read.
        if (ResultCode.FAILED(resultInfo.getResultCode())) {
            ExceptionHelper.throwResultInfoException(resultInfo, this.getLocale());
        }

        PropertyBag formulaTexts = (PropertyBag)resultInfo.getResultObj();
        // A null result object leaves the formula fields unchanged.
        if (formulaTexts != null) {
            Fields formulaFields = this.dataDefinition.getFormulaFields();
            Iterator names = formulaTexts.keySet().iterator();

            while(names.hasNext()) {
                String name = (String)names.next();
                String text = (String)formulaTexts.get(name);
                int found = formulaFields.find(name, FieldDisplayNameType.formulaName, this.getLocale());
                IFormulaField formulaField = (IFormulaField)formulaFields.getField(found);
                formulaField.setText(text);
            }
        }

    }

    /**
     * With refresh option bit 1 clear, the current values are cloned, cleared, and then set back
     * through the parameter field controller; with the bit set they are only cleared. Example:
     * refreshOptions 0 and values [5] give cleared then [5] again; refreshOptions 1 leaves them
     * empty.
     */
    private void updateParameterValues(String reportName, IParameterField parameterField, int refreshOptions) throws ReportSDKException {
        Values savedValues = null;
        if (0 == (refreshOptions & 1)) {
            savedValues = (Values)parameterField.getCurrentValues().clone(false);
        }

        (new DoWithoutController(parameterField) {
            @Override
            protected void main() {
                parameterField.getCurrentValues().clear();
            }
        }).run();
        // savedValues is non-null whenever bit 1 is clear, so the size test cannot fail on null;
        // an empty saved list skips the restore call.
        if (0 == (refreshOptions & 1) && savedValues.size() > 0) {
            // The whole saved Values object is passed as the single element of the array.
            Object[] newValues = new Object[]{savedValues};
            this.getParameterFieldController().setCurrentValues(reportName, parameterField.getName(), newValues);
        }

    }

    /**
     * Strips every reference to the field from the record, saved-data and group filters, the
     * record sorts, the groups, the summary results, the parameter browse fields and the running
     * totals, and then from the result fields. Each loop searches again from its last position,
     * because a removal shifts the later entries down.
     */
    void removeFieldReferences(IField field) throws ReportSDKException {
        int count = 0;

        for(int recordIndex = this.getRecordFilterController().findFieldIndex(FilterType.record, 0, field); recordIndex >= 0; recordIndex = this.getRecordFilterController().findFieldIndex(FilterType.record, recordIndex, field)) {
            // Removing an item can also remove an operator in front of it and report that earlier
            // position; the search then restarts there so no item is skipped. Example: the field
            // at 2 with an operator at 1 removed at 1 makes the next search start at 1.
            int removedAt = this.getRecordFilterController().removeFilterItemAndOperator(FilterType.record, recordIndex, true);
            if (removedAt != -1 && removedAt < recordIndex) {
                recordIndex = removedAt;
            }
        }

        for(int savedDataIndex = this.getSavedDataFilterController().findFieldIndex(FilterType.savedData, 0, field); savedDataIndex >= 0; savedDataIndex = this.getSavedDataFilterController().findFieldIndex(FilterType.savedData, savedDataIndex, field)) {
            int removedAt = this.getSavedDataFilterController().removeFilterItemAndOperator(FilterType.savedData, savedDataIndex, true);
            if (removedAt != -1 && removedAt < savedDataIndex) {
                savedDataIndex = removedAt;
            }
        }

        for(int groupFilterIndex = this.getGroupFilterController().findFieldIndex(FilterType.group, 0, field); groupFilterIndex >= 0; groupFilterIndex = this.getGroupFilterController().findFieldIndex(FilterType.group, groupFilterIndex, field)) {
            int removedAt = this.getGroupFilterController().removeFilterItemAndOperator(FilterType.group, groupFilterIndex, true);
            if (removedAt != -1 && removedAt < groupFilterIndex) {
                groupFilterIndex = removedAt;
            }
        }

        // After a removal the next sort moves into sortIndex, so the search resumes at the same
        // index instead of one past it.
        for(int sortIndex = this.getRecordSortController().indexOfField(0, field); sortIndex >= 0; sortIndex = this.getRecordSortController().indexOfField(sortIndex, field)) {
            this.getRecordSortController().removeSortAt(sortIndex);
        }

        for(int groupIndex = this.getGroupController().indexOfGroup(0, field); groupIndex >= 0; groupIndex = this.getGroupController().indexOfGroup(groupIndex, field)) {
            this.getGroupController().removeGroupAt(groupIndex);
        }

        // The summary controller reports indexes into the result fields, which is why the result
        // field controller removes them.
        for(int summaryIndex = this.getSummaryFieldController().findResultIndexByField(0, field); summaryIndex >= 0; summaryIndex = this.getSummaryFieldController().findResultIndexByField(summaryIndex, field)) {
            this.getResultFieldController().removeAt(summaryIndex);
        }

        // Parameters that browse the field are kept: a deep clone with its browse field cleared
        // replaces each one through modify.
        for(int parameterIndex = this.getParameterFieldController().findIndexByBrowseField(0, field); parameterIndex >= 0; parameterIndex = this.getParameterFieldController().findIndexByBrowseField(parameterIndex, field)) {
            ParameterField oldParameter = (ParameterField)this.dataDefinition.getParameterFields().getField(parameterIndex);
            ParameterField newParameter = (ParameterField)oldParameter.clone(true);
            newParameter.setBrowseField((IField)null);
            this.getParameterFieldController().modify(oldParameter, newParameter);
        }

        for(int runningTotalIndex = this.getRunningTotalFieldController().findDependentFieldIndex(0, field); runningTotalIndex >= 0; runningTotalIndex = this.getRunningTotalFieldController().findDependentFieldIndex(runningTotalIndex, field)) {
            this.getRunningTotalFieldController().removeFieldAt(runningTotalIndex);
        }

        // Running totals that depend on the field are removed first; only then are conditions
        // naming it cleared from the running totals that remain.
        this.getRunningTotalFieldController().clearFieldConditions(field);
        // Only the first remaining result field that matches is removed.
        int resultIndex = this.getResultFieldController().indexOfField(field);
        if (resultIndex >= 0) {
            this.getResultFieldController().removeAt(resultIndex);
        }

        // Only a subreport announces the removal, as a REMOVING event of kind 11 that carries the
        // formula form and -1 for both indexes.
        if (this.isSubreport()) {
            this.dispatchEvent(ControllerEventType.REMOVING, new DataDefControllerEvent(this, ActionKind.KIND_11, -1, -1, field.getFormulaForm()));
        }

    }

    /**
     * Replaces the bag object itself, so the caller and this controller then share the same
     * instance.
     */
    void setParameterValueHolders(PropertyBag parameterValues) {
        this.parameterValues = parameterValues;
    }

    /**
     * Does nothing while no definition is loaded; otherwise it drops all holders by installing a
     * new empty bag and clears busy.
     */
    void clearParameterValues() {
        if (this.dataDefinition != null) {
            this.parameterValues = new PropertyBag();
            this.busy = false;
        }
    }

    void setDatabase(IDatabase database) {
        this.database = database;
    }

    void setDataDefinition(IDataDefinition dataDefinition) {
        this.dataDefinition = dataDefinition;
    }

    /**
     * A subreport forwards the value to its main report's controller, which then clears its own
     * holders if the value is true. A main report clears its holders only when the value is true;
     * setting false clears nothing.
     */
    void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (this.isSubreport()) {
            ((SubreportClientDocument)this.clientDocument).getMainReport().getDataDefControllerInternal().setRefreshing(refreshing);
        } else if (refreshing) {
            this.clearParameterValues();
        }

    }

    void setReportDocument(IReportDocument reportDocument) {
        this.reportDocument = reportDocument;
    }

    void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Special fields get a new SpecialField built from the name on every call, so they are not
     * looked up. A failure while resolving a group name field becomes null, and any other form
     * goes through findFieldByName.
     */
    public IField findFieldByFormulaForm(String formulaForm) {
        if (SpecialFieldHelper.isSpecialField(formulaForm)) {
            SpecialField specialField = new SpecialField();
            specialField.setName(formulaForm);
            return specialField;
        } else if (GroupNameHelper.isGroupNameField(formulaForm)) {
            try {
                return this.findGroupNameField(formulaForm);
            } catch (ReportSDKException e) {
                return null;
            }
        } else {
            return formulaForm != null ? this.findFieldByName(formulaForm) : null;
        }
    }

    /**
     * Splits the group name into a field name and condition info and resolves the field. For value
     * types 9, 15 and 10 with non-empty condition info, it takes the first group on that field
     * whose date-group condition formula equals the info, ignoring case; otherwise it uses
     * findGroup. Without a group the answer is null.
     */
    IField findGroupNameField(String groupName) throws ReportSDKException {
        if (groupName != null && groupName.length() != 0) {
            String fieldName = GroupNameHelper.getFieldNameFromGroupName(groupName);
            String conditionInfo = GroupNameHelper.getConditionInfoFromGroupName(groupName);
            IField field = this.findFieldByName(fieldName);
            if (field != null) {
                IGroup group = null;
                GroupController groupController = this.getGroupController();
                FieldValueType valueType = field.getType();
                if (conditionInfo.length() > 0 && (valueType.value() == 9 || valueType.value() == 15 || valueType.value() == 10)) {
                    int notFound = -1;

                    // Groups are only read here, so each search starts one past the last hit.
                    for(int groupIndex = groupController.indexOfGroup(0, field); groupIndex >= 0; groupIndex = groupController.indexOfGroup(groupIndex + 1, field)) {
                        IGroup candidate = groupController.getGroupAt(groupIndex);
                        if (candidate != null && candidate.getOptions() != null && candidate.getOptions() instanceof IDateGroupOptions && conditionInfo.equalsIgnoreCase(DataDefinitionHelper.getDateConditionFormula(((IDateGroupOptions)candidate.getOptions()).getDateCondition()))) {
                            group = candidate;
                            break;
                        }
                    }
                } else {
                    group = groupController.findGroup(field);
                }

                if (group != null) {
                    GroupNameField groupNameField = new GroupNameField();
                    groupNameField.setGroup(group);
                    return groupNameField;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    static boolean isValidNameText(String name) {
        return name == null || name.indexOf(123) < 0 && name.indexOf(125) <= 0;
    }

    public void modifyFieldName(IField field, String newName) throws ReportSDKException {
        this.checkDesignRights();
        if (newName != null && newName.length() != 0) {
            if (newName.equals(field.getName())) {
                return;
            }

            if (!isValidNameText(newName)) {
                ReportSDKException.throwReportSDKException(-2147213262, SDKResourceManager.getString("Error_InvalidFieldName", this.getLocale()));
            }

            String newFormulaForm = null;
            switch(field.getKind().value()) {
                case 2:
                    newFormulaForm = "{@" + newName + "}";
                    break;
                case 3:
                    newFormulaForm = "{?" + newName + "}";
                    break;
                case 7:
                    newFormulaForm = "{#" + newName + "}";
                    break;
                default:
                    ReportSDKException.throwReportSDKException(-2147213262, SDKResourceManager.getString("Error_UnsupportFieldKindToModifyName", this.getLocale()));
                    return;
            }

            // The duplicate check is skipped when only the case changes, so "total" can become
            // "Total" even though the lookup would find the field itself.
            if (!newName.equalsIgnoreCase(field.getName()) && this.findFieldByFormulaForm(newFormulaForm) != null) {
                ReportSDKException.throwReportSDKException(-2147213262, SDKResourceManager.getString("Error_FieldNameInUse", this.getLocale()));
            } else {
                // The forward bag maps the old formula form to the new one and the undo bag maps
                // it back; both go to a ModifyFieldNameAction recorded with false.
                PropertyBag renameBag = new PropertyBag();
                renameBag.put("ModifyGeneric_OldName", field.getFormulaForm());
                renameBag.put("ModifyGeneric_NewName", newFormulaForm);
                PropertyBag undoBag = new PropertyBag();
                undoBag.put("ModifyGeneric_OldName", newFormulaForm);
                undoBag.put("ModifyGeneric_NewName", field.getFormulaForm());
                ModifyFieldNameAction command = new ModifyFieldNameAction();
                command.setController(this);
                command.setBags(renameBag, undoBag);
                this.recordAction(command, false);
            }

        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Acts only when both groups use an equal condition field and hierarchical sorting is being
     * turned off. Each summary on the old group that is summarized across the hierarchy is cloned
     * with that flag cleared and applied by one of two routes.
     */
    void updateHierarchicalSummaries(IGroup oldGroup, IGroup newGroup) throws ReportSDKException {
        if (DataDefinitionHelper.areEqualFields(oldGroup.getConditionField(), newGroup.getConditionField())) {
            IGroupOptions oldOptions = oldGroup.getOptions();
            IGroupOptions newOptions = newGroup.getOptions();
            if (oldOptions.isSortedHierarchically() && !newOptions.isSortedHierarchically()) {
                ReportDefController reportDefController = this.getReportDefController();
                Fields summaryFields = this.dataDefinition.getSummaryFields();

                for(int index = 0; index < summaryFields.size(); ++index) {
                    if (summaryFields.getField(index) instanceof ISummaryField) {
                        ISummaryField summaryField = (ISummaryField)summaryFields.getField(index);
                        if (summaryField.getGroup() != null && DataDefinitionHelper.areEqualGroups(oldGroup, summaryField.getGroup()) && summaryField.isSummarizedAcrossHierarchy()) {
                            ISummaryField modifiedField = (ISummaryField)summaryField.clone(true);
                            modifiedField.setSummarizedAcrossHierarchy(false);
                            // If the unflagged clone is not already a result field, the summary
                            // itself is modified. Otherwise references are moved to the existing
                            // field, and the old summary is dropped when the report no longer uses
                            // it.
                            if (this.getResultFieldController().indexOfField(modifiedField) < 0) {
                                this.getSummaryFieldController().modifySummaryField(summaryField, modifiedField);
                            } else {
                                reportDefController.replaceFieldReferences(summaryField, modifiedField);
                                if (!reportDefController.getReportObjectController().isFieldUsedInReport(summaryField.getFormulaForm())) {
                                    summaryFields.remove(index);
                                    // The index steps back after the removal so the element that
                                    // moved into this slot is still checked.
                                    --index;
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    IReportClientDocument getClientDocument() {
        return this.clientDocument;
    }

    /**
     * A resolvable form yields its field's type; an unresolved form that FieldHelper classifies as
     * a summary is parsed for its type; anything else gives unknownField.
     */
    public FieldValueType guessFieldValueTypeFromFormulaForm(String formulaForm) throws ReportSDKException {
        IField field = this.findFieldByFormulaForm(formulaForm);
        if (field != null) {
            return field.getType();
        } else {
            if (FieldHelper.guessFieldTypeByFormulaForm(formulaForm) == FieldKind.summaryField) {
                IField summaryField = this.parseSummaryField(formulaForm);
                if (summaryField != null) {
                    return summaryField.getType();
                }
            }

            return FieldValueType.unknownField;
        }
    }

    /**
     * Parses an operation name, an optional integer parameter, the summarized field, an optional
     * second field, an optional group, and for percentages an optional second group and a quoted
     * "across hierarchy" option. Example: "Sum ({A.B}, {A.C})" gives operation Sum, field {A.B}
     * and the group on {A.C}. Any unresolved part gives null.
     */
    ISummaryField parseSummaryField(String formulaForm) throws ReportSDKException {
        ReportDefController reportDefController = this.getReportDefController();
        ISummaryField summaryField = new SummaryField();
        StringTokenizer tokenizer = new StringTokenizer(formulaForm, "() \t");
        if (tokenizer.hasMoreTokens()) {
            SummaryOperation operation;
            try {
                // Switching the delimiters to "( {" reads the operation name up to the first
                // space, brace or parenthesis; the new delimiters stay in force for later plain
                // nextToken calls.
                String operationName = tokenizer.nextToken("( {").trim();
                int percentIndex = operationName.indexOf("PercentOf");
                if (percentIndex > -1) {
                    // A name containing "PercentOf" marks a percentage summary and is cut after
                    // that point using the helper's prefix length before the operation lookup.
                    summaryField.setPercentageSummary(true);
                    operationName = operationName.substring(percentIndex + DataDefinitionHelper.PERCENTAGE_SUMMARY_PREFIX_LENGTH);
                }

                operation = SummaryOperation.from_string(operationName);
                summaryField.setOperation(operation);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }

            // Only operation values 15, 16, 18 and 14 read an integer parameter, which must appear
            // before a comma: "NthLargest (5, {A.B})" yields the token "5," and the parameter 5. A
            // missing comma or a non-integer gives null.
            if (tokenizer.hasMoreTokens() && (operation.value() == 15 || operation.value() == 16 || operation.value() == 18 || operation.value() == 14)) {
                String parameterText = tokenizer.nextToken().trim();
                String parameterValue = parameterText.indexOf(",") < 0 ? null : parameterText.substring(0, parameterText.indexOf(","));
                if (parameterValue == null) {
                    return null;
                }

                try {
                    summaryField.setOperationParameter(Integer.parseInt(parameterValue));
                } catch (NumberFormatException e) {
                    return null;
                }
            }

            if (tokenizer.hasMoreTokens()) {
                // Reads up to the closing brace and drops a leading parenthesis or brace, so
                // "({A.B" becomes "A.B" and then "{A.B}" for the lookup.
                String fieldName = tokenizer.nextToken("}").trim();
                if (fieldName.startsWith("(") || fieldName.startsWith("{")) {
                    fieldName = fieldName.substring(fieldName.indexOf(123) + 1);
                }

                fieldName = "{" + fieldName + "}";
                IField summarizedField = reportDefController.findDataDefController().findFieldByName(fieldName);
                if (summarizedField != null) {
                    summaryField.setSummarizedField(summarizedField);
                } else {
                    return null;
                }

                // Operation values 10, 11 and 12 take a second summarized field after a comma,
                // resolved the same way; if it is not found the parse fails.
                if (tokenizer.hasMoreTokens() && (operation.value() == 10 || operation.value() == 11 || operation.value() == 12)) {
                    String secondaryName = tokenizer.nextToken("}").trim();
                    if (secondaryName.startsWith(",")) {
                        secondaryName = secondaryName.substring(secondaryName.indexOf(123) + 1);
                    }

                    secondaryName = "{" + secondaryName + "}";
                    IField secondaryField = reportDefController.findDataDefController().findFieldByName(secondaryName);
                    if (secondaryField != null) {
                        summaryField.setSecondarySummarizedField(secondaryField);
                    } else {
                        return null;
                    }
                }

                IGroup group = null;
                if (tokenizer.hasMoreTokens()) {
                    // Skips to the next opening brace; if nothing follows, the summary has no
                    // group and is returned as it is.
                    tokenizer.nextToken("{");
                    if (!tokenizer.hasMoreTokens()) {
                        return summaryField;
                    }

                    group = this.parseGroupReference(tokenizer);
                    if (group == null) {
                        return null;
                    }

                    summaryField.setGroup(group);
                }

                if (group == null) {
                    return summaryField;
                }

                // The text up to the next parenthesis either holds options or starts a second
                // group reference; when it contains a brace, the pieces of that reference are
                // joined back into one remainder.
                String remainder = tokenizer.nextToken(")");
                if (remainder.indexOf("{") >= 0 && tokenizer.hasMoreTokens()) {
                    StringBuffer buffer = new StringBuffer(remainder);
                    buffer.append(tokenizer.nextToken("}"));
                    buffer.append(tokenizer.nextToken(")"));
                    remainder = buffer.toString();
                }

                if (remainder.length() > 0) {
                    StringTokenizer remainderTokenizer = new StringTokenizer(remainder.toString());
                    if (remainder.indexOf("{") >= 0) {
                        // A second group is accepted only on percentage summaries, and its group
                        // index must not be greater than the first group's; otherwise the parse
                        // fails.
                        if (!summaryField.isPercentageSummary()) {
                            return null;
                        }

                        remainderTokenizer.nextToken("{");
                        if (remainderTokenizer.hasMoreTokens()) {
                            IGroup secondGroup = this.parseGroupReference(remainderTokenizer);
                            if (secondGroup == null) {
                                return null;
                            }

                            if (group.getGroupIndex() < secondGroup.getGroupIndex()) {
                                return null;
                            }

                            summaryField.setSecondGroupForPercentage(secondGroup);
                            if (remainderTokenizer.hasMoreTokens()) {
                                remainderTokenizer.nextToken("\"");
                                if (remainderTokenizer.hasMoreTokens()) {
                                    // Text after the next quote must read "across hierarchy",
                                    // ignoring case, or the parse fails.
                                    if (!remainderTokenizer.nextToken().trim().equalsIgnoreCase("across hierarchy")) {
                                        return null;
                                    }

                                    summaryField.setSummarizedAcrossHierarchy(true);
                                }
                            }
                        }
                    } else {
                        // Without a second group, the option counts only when the remainder holds
                        // two distinct quote marks; the quoted text must then be "across
                        // hierarchy", ignoring case.
                        int firstQuote = remainder.indexOf("\"");
                        int lastQuote = remainder.lastIndexOf("\"");
                        if (firstQuote >= 0 && lastQuote >= 0 && firstQuote != lastQuote) {
                            remainderTokenizer.nextToken("\"");
                            if (remainderTokenizer.hasMoreTokens()) {
                                if (!remainderTokenizer.nextToken().trim().equalsIgnoreCase("across hierarchy")) {
                                    return null;
                                }

                                summaryField.setSummarizedAcrossHierarchy(true);
                            }
                        }
                    }
                }

                return summaryField;
            }
        }

        return null;
    }

    /**
     * Consumes one "{field}" reference from the shared tokenizer and resolves it to a group. Types
     * other than 9, 15 and 10 use findGroup. For those three types the next quoted token must
     * match a group's date condition formula, ignoring case, or the answer is null.
     */
    private IGroup parseGroupReference(StringTokenizer tokenizer) throws ReportSDKException {
        ReportDefController reportDefController = this.getReportDefController();
        GroupController groupController = reportDefController.findDataDefController().getGroupController();
        String fieldName = tokenizer.nextToken("}").trim();
        if (fieldName.startsWith("{")) {
            fieldName = fieldName.substring(fieldName.indexOf(123) + 1);
        }

        fieldName = "{" + fieldName + "}";
        IField field = reportDefController.findDataDefController().findFieldByName(fieldName);
        if (field == null) {
            return null;
        } else {
            FieldValueType valueType = field.getType();
            if (valueType.value() != 9 && valueType.value() != 15 && valueType.value() != 10) {
                return groupController.findGroup(field);
            } else {
                tokenizer.nextToken("\"");
                if (tokenizer.hasMoreTokens()) {
                    String condition = tokenizer.nextToken().trim();
                    int notFound = -1;

                    // Each match attempt starts one index past the previous group on the same
                    // field, and the first group whose condition matches is returned.
                    for(int groupIndex = groupController.indexOfGroup(0, field); groupIndex >= 0; groupIndex = groupController.indexOfGroup(groupIndex + 1, field)) {
                        IGroup group = groupController.getGroupAt(groupIndex);
                        if (group != null && group.getOptions() != null && group.getOptions() instanceof IDateGroupOptions && condition.equalsIgnoreCase(DataDefinitionHelper.getDateConditionFormula(((IDateGroupOptions)group.getOptions()).getDateCondition()))) {
                            return group;
                        }
                    }
                }

                return null;
            }
        }
    }
}
