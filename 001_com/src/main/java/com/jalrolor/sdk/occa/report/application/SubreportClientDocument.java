/*
 * Gives a subreport its own client-side document with its own controllers for the database, data
 * definition, report definition, rowset, search and custom functions, all tied to a parent
 * ReportClientDocument. setClientDocument has to run before setReportDocument. The latter does
 * nothing until a parent is set, and then builds a SubreportRemoteAgent that wraps the parent's
 * agent, is named after the subreport, and is shared by every controller. Server calls go through
 * executeRequest. Returned documents are merged into the local model by refreshFromDocument, which
 * then fires change events on the parent. Report option and designer property edits run as
 * UndoUnits on the parent's undo manager, and section widths are kept fitted to the subreport
 * object.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.CheckFormulaNewRequest;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.ModifyObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.proxy.remoteagent.SubreportRemoteAgent;
import com.jalrolor.proxy.remoteagent.UndoUnit;
import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.data.IFormula;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.data.VerifyDatabaseFeedbacks;
import com.jalrolor.sdk.occa.report.definition.Areas;
import com.jalrolor.sdk.occa.report.definition.IDetailAreaFormat;
import com.jalrolor.sdk.occa.report.definition.IReportDefinition;
import com.jalrolor.sdk.occa.report.definition.Sections;
import com.jalrolor.sdk.occa.report.definition.SubreportObject;
import com.jalrolor.sdk.occa.report.document.IReportDocument;
import com.jalrolor.sdk.occa.report.document.IReportOptions;
import com.jalrolor.sdk.occa.report.document.ReportDocument;
import com.jalrolor.sdk.occa.report.formulaservice.FormulaErrors;
import com.jalrolor.sdk.occa.report.formulaservice.FormulaLanguageService;
import com.jalrolor.sdk.occa.report.formulaservice.FormulaResult;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.undomanager.IUndoManager;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.Locale;

/**
 * The subreport's content lives in reportDocument. The parent document supplies the remote
 * connection, the undo manager, the locale and all change events.
 */
class SubreportClientDocument implements ISubreportClientDocument
{

    /**
     * Null until setReportDocument assigns one; while it is null, getName and getReportOptions
     * return null and several refresh paths return early.
     */
    private IReportDocument reportDocument = null;
    /**
     * Most methods check this for null, but getEnableOnDemand, setEnableOnDemand,
     * refreshFromDocument and updateSectionWidths use it directly and assume a parent is set.
     */
    private ReportClientDocument clientDocument = null;
    /**
     * Replaced on every setReportDocument call that gets a non-null document; while it is null,
     * executeRequest returns null instead of sending anything.
     */
    private SubreportRemoteAgent remoteAgent = null;

    /**
     * Also handed to the rowset controller below, so both work on the same database controller
     * instance.
     */
    private DatabaseController databaseController = new DatabaseController(this);

    private DataDefController dataDefController = new DataDefController(this);

    /**
     * Created without a data-definition controller; it is linked to dataDefController only when
     * setReportDocument runs with pClearCtrlData true.
     */
    private ReportDefController reportDefController = new ReportDefController(null);

    private RowsetController rowsetController = new RowsetController(databaseController);

    private SearchController searchController = new SearchController();

    private CustomFunctionController customFunctionController = new CustomFunctionController(dataDefController);

    /**
     * Comes from the parent in setClientDocument and is pushed down to four of the controllers.
     */
    private IUndoManager undoManager = null;

    /**
     * Registered as listener on every attached controller; its subreportDocument and
     * reportDocument fields carry controller events back to this document and to the parent.
     */
    private ClientDocumentListener controllerContext = new ClientDocumentListener();
    /**
     * Created on first use by getFormulaLanguageService.
     */
    private FormulaLanguageService formulaLanguageService = null;
    /**
     * Cache filled by the first getDesignerProperties call and replaced by saveDesignerProperties.
     */
    private PropertyBag designerProperties = null;

    /**
     * The plugin goes only to the database controller. The search controller is linked to the
     * rowset controller before attaching, and it is never attached itself.
     */
    public SubreportClientDocument(IEnterprisePlugin plugin)
    {
        this.controllerContext.subreportDocument = this;

        this.databaseController.setEnterprisePlugin(plugin);

        this.searchController.setRowsetController(this.rowsetController);

        attachControllers(true);
    }

    // Attaches (true) or detaches (false) the controllers to this document and the shared context.
    private void attachControllers(boolean bool)
    {
        // The detach branch undoes each attach in the same order, then clears both context
        // references so controller events reach neither document.
        if (bool)
        {
            this.controllerContext.subreportDocument = this;
            if (this.dataDefController != null)
            {
                this.dataDefController.addListener(this.controllerContext);
                this.dataDefController.attachDocument(this);
            }
            if (this.databaseController != null)
            {
                this.databaseController.addListener(this.controllerContext);
                this.databaseController.attachDocument(this);
            }
            if (this.rowsetController != null)
            {
                this.rowsetController.addListener(this.controllerContext);
                this.rowsetController.attachDocument((IReportClientDocument) this);
            }
            if (this.reportDefController != null)
            {
                this.reportDefController.addListener(this.controllerContext);
                this.reportDefController.attachDocument(this);
            }
            if (this.customFunctionController != null)
            {
                this.customFunctionController.addListener(this.controllerContext);
                this.customFunctionController.attachDocument(this);
            }
        }
        else
        {
            if (this.dataDefController != null)
            {
                this.dataDefController.removeListener(this.controllerContext);
                this.dataDefController.detachDocument(this);
            }
            if (this.databaseController != null)
            {
                this.databaseController.removeListener(this.controllerContext);
                this.databaseController.detachDocument(this);
            }
            if (this.rowsetController != null)
            {
                this.rowsetController.removeListener(this.controllerContext);
                this.rowsetController.detachDocument(this);
            }
            if (this.reportDefController != null)
            {
                this.reportDefController.removeListener(this.controllerContext);
                this.reportDefController.detachDocument(this);
            }
            if (this.customFunctionController != null)
            {
                this.customFunctionController.removeListener(this.controllerContext);
                this.customFunctionController.detachDocument(this);
            }
            this.controllerContext.subreportDocument = null;
            this.controllerContext.reportDocument = null;
        }
    }

    IReportDocument getReportDocument()
    {
        return this.reportDocument;
    }

    /**
     * Does nothing while no parent is set. If a document was already present, every controller
     * reference to it is cleared first, so no controller keeps pointing at the old model.
     */
    void setReportDocument(IReportDocument pReportDoc, boolean pClearCtrlData)
    {
        if (this.clientDocument != null)
        {
            if (this.reportDocument != null)
            {
                this.reportDocument = null;
                this.remoteAgent = null;
                this.databaseController.setDatabase((IDatabase) null);
                this.databaseController.setReportDocument(null);
                this.dataDefController.setDatabase(null);
                this.dataDefController.setDataDefinition((IDataDefinition) null);
                this.dataDefController.setReportDocument(null);
                this.dataDefController.setReportDefController((ReportDefController) null);
                this.reportDefController.setReportDefinition((IReportDefinition) null);
                this.reportDefController.setDataDefController((DataDefController) null);
                this.rowsetController.setDataDefinition(null);
            }
            this.reportDocument = pReportDoc;
            if (this.reportDocument != null)
            {
                // When pClearCtrlData is false, the controllers keep whatever references they had,
                // which are null if an old document was just cleared above.
                if (pClearCtrlData)
                {
                    // The three parts are read once, so each controller receives the same
                    // instances.
                    IDatabase database = this.reportDocument.getDatabase();
                    IDataDefinition dataDefinition = this.reportDocument.getDataDefinition();
                    IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();

                    this.databaseController.setDatabase(database);
                    this.databaseController.setReportDocument(this.reportDocument);
                    this.dataDefController.setDataDefinition(dataDefinition);
                    this.dataDefController.setDatabase(database);
                    this.dataDefController.setReportDocument(this.reportDocument);
                    this.dataDefController.setReportDefController(this.reportDefController);
                    this.reportDefController.setReportDefinition(reportDefinition);
                    this.reportDefController.setDataDefController(this.dataDefController);
                    this.rowsetController.setDataDefinition(dataDefinition);
                }
                // A new agent is built for each document, named after it so that requests address
                // this subreport through the parent's connection.
                String reportName = this.reportDocument.getName();
                this.remoteAgent = new SubreportRemoteAgent();
                this.remoteAgent.setSubreportName(reportName);
                this.remoteAgent.setRemoteAgent(this.clientDocument.getRemoteAgent());
                this.dataDefController.setRemoteAgent(this.remoteAgent);
                this.databaseController.setRemoteAgent(this.remoteAgent);
                this.reportDefController.setRemoteAgent(this.remoteAgent);
                this.rowsetController.setRemoteAgent(this.remoteAgent);
                this.searchController.setRemoteAgent(this.remoteAgent);
                this.customFunctionController.setRemoteAgent(this.remoteAgent);
                // Runs last because setSectionWidths reads the report definition through
                // reportDefController, which must already hold the new definition.
                updateSectionWidths();
            }
        }
    }

    /**
     * Must be given a non-null parent, since its undo manager is read at once; a null argument
     * throws NullPointerException.
     */
    void setClientDocument(ReportClientDocument clientDocument)
    {
        this.clientDocument = clientDocument;
        this.controllerContext.reportDocument = clientDocument;
        setUndoManager(clientDocument.getUndoManager());
    }

    ReportClientDocument getClientDocument()
    {
        return this.clientDocument;
    }

    @Override
    public DatabaseController getDatabaseController()
    {
        return this.databaseController;
    }

    @Override
    public DataDefController getDataDefController()
    {
        return this.dataDefController;
    }

    @Override
    public ReportDefController getReportDefController()
    {
        return this.reportDefController;
    }

    @Override
    public RowsetController getRowsetController()
    {
        return this.rowsetController;
    }

    @Override
    public SearchController getSearchController()
    {
        return this.searchController;
    }

    /**
     * Reloads the custom functions from the current data definition on every call, so
     * reportDocument must be set before this is used.
     */
    @Override
    public CustomFunctionController getCustomFunctionController()
    {
        this.customFunctionController.setCustomFunctions(this.reportDocument.getDataDefinition().getCustomFunctions());
        return this.customFunctionController;
    }

    @Override
    public IUndoManager getUndoManager()
    {
        return this.undoManager;
    }

    /**
     * The rowset and search controllers are not given the undo manager.
     */
    void setUndoManager(IUndoManager undoManager)
    {
        this.undoManager = undoManager;
        this.databaseController.setUndoManager(this.undoManager);
        this.dataDefController.setUndoManager(this.undoManager);
        this.reportDefController.setUndoManager(this.undoManager);
        this.customFunctionController.setUndoManager(this.undoManager);
    }

    @Override
    public String getName()
    {
        if (this.reportDocument != null)
            return this.reportDocument.getName();
        return null;
    }

    /**
     * Renames both the document and the agent, so later requests address the subreport under its
     * new name.
     */
    void setName(String reportName)
    {
        if (this.reportDocument != null)
        {
            this.reportDocument.setName(reportName);
        }

        if (this.remoteAgent != null)
        {
            this.remoteAgent.setSubreportName(reportName);
        }
    }

    @Override
    public IReportOptions getReportOptions()
    {
        if (this.reportDocument != null)
            return this.reportDocument.getReportOptions();
        return null;
    }

    /**
     * Connects the agent before every request and always sends at normal priority. Callers that
     * read the result, such as verifyDatabase, rely on setReportDocument having created the agent.
     */
    ResultInfo executeRequest(int baseCommand, int subCommand, IXMLSerializable request)
        throws ReportSDKException
    {
        if (this.remoteAgent != null)
        {
            this.remoteAgent.connectAgent();
            return this.remoteAgent.execute(baseCommand, subCommand, request, RequestPriority.NORMAL);
        }

        return null;
    }

    /**
     * An edit whose content matches the current options is dropped with no undo entry. Otherwise
     * the change is recorded through the undo manager even when the current options are null.
     */
    @Override
    public void modifyReportOptions(IReportOptions options) throws ReportSDKException
    {
        if ((getReportOptions() != null) && (getReportOptions().hasContent(options)))
        {
            return;
        }

        addModifyReportOptionsUndo(getReportOptions(), options);
    }

    /**
     * The action is aimed at this document, so executing or undoing the unit acts on this
     * subreport.
     */
    private void addModifyReportOptionsUndo(IReportOptions oldReportOptions, IReportOptions newReportOptions)
        throws ReportSDKException
    {
        ModifyReportOptionsAction action = new ModifyReportOptionsAction();

        PropertyBag newProperties = new PropertyBag();
        // Both bags use the same key. The action tells old from new by the order they are passed
        // to setBags.
        newProperties.put("ModifyGeneric_NewObject", newReportOptions);

        PropertyBag oldProperties = new PropertyBag();
        oldProperties.put("ModifyGeneric_NewObject", oldReportOptions);

        action.setBags(newProperties, oldProperties);
        action.setTarget(this);

        UndoUnit undoAction = new UndoUnit();
        undoAction.setRequestAction(action);
        undoAction.setRemoteAgent(this.remoteAgent);
        // The created flag makes executing the unit apply the change here as well as record it for undo.
        undoAction.setCreated(true);
        undoAction.execute(getUndoManager());
    }

    /**
     * Has two modes. With options given, it sends them and stores a clone instead of the caller's
     * object. With null, it sends an empty request and stores whatever options the server returns.
     * Both modes fire changing, changed and an advanced reportOptions event carrying the subreport
     * name.
     */
    void updateReportOptions(IReportOptions options) throws ReportSDKException
    {
        IReportOptions oldOptions = this.reportDocument.getReportOptions();
        try
        {
            if (options != null)
            {
                ModifyObjectRequest request = new ModifyObjectRequest();
                request.setID(RequestID.modifyReportDocumentOptions);
                request.setReqObject((IXMLSerializable) options);
                executeRequest(156, 0, request);

                // This assert is checked only when assertions are enabled; the calls after it
                // assume a parent regardless.
                assert (getClientDocument() != null);

                getClientDocument().firePropertyChanging(new ClientDocumentEvent(getClientDocument(), "ReportOptions"));
                this.reportDocument.setReportOptions((IReportOptions) options.clone(true));
                getClientDocument().firePropertyChanged(new ClientDocumentEvent(getClientDocument(), "ReportOptions"));
                getClientDocument().fireChanged(
                        new AdvancedClientDocumentEvent(getClientDocument(), ClientDocumentChangeType.reportOptions, null, null, getName()));
            }
            else
            {
                ModifyObjectRequest request = new ModifyObjectRequest();
                request.setID(RequestID.modifyReportDocumentOptions);
                ResultInfo infoObj = executeRequest(156, 0, request);

                assert (infoObj.getResultObj() instanceof IReportOptions);
                IReportOptions content = (IReportOptions) infoObj.getResultObj();

                assert (getClientDocument() != null);
                getClientDocument().firePropertyChanging(new ClientDocumentEvent(getClientDocument(), "ReportOptions"));
                this.reportDocument.setReportOptions(content);
                getClientDocument().firePropertyChanged(new ClientDocumentEvent(getClientDocument(), "ReportOptions"));
                getClientDocument().fireChanged(
                        new AdvancedClientDocumentEvent(getClientDocument(), ClientDocumentChangeType.reportOptions, null, null, getName()));
            }

            // Any successful path marks the parent as modified.
            if (this.clientDocument != null)
                this.clientDocument.setModifiedFlag(true);
        }
        catch (ReportSDKException e)
        {
            // On failure, the options read before the request are put back so the local model
            // matches its state before the call, and the exception is rethrown.
            this.reportDocument.setReportOptions(oldOptions);

            throw e;
        }
    }

    /**
     * Merges a given document into the existing model objects through copyTo instead of swapping
     * them, so controllers that already hold these objects see the new content. It returns
     * silently if either document or any of the three controllers it uses is missing.
     */
    void refreshFromDocument(IReportDocument document, boolean refreshDefinition)
    {
        if ((document == null) || (this.reportDocument == null) || (this.rowsetController == null) || (this.databaseController == null) || (this.dataDefController == null))
        {
            return;
        }

        IClone newDatabase = (IClone) document.getDatabase();
        IClone newDataDefinition = (IClone) document.getDataDefinition();
        IClone newReportDefinition = (IClone) document.getReportDefinition();

        // A part that is null in the source leaves the matching local part unchanged.
        if (newDatabase != null)
        {
            newDatabase.copyTo((IClone) this.reportDocument.getDatabase(), false);
        }
        // Options, versions and both definitions are copied only on a full refresh; the database
        // is always copied.
        if (refreshDefinition)
        {
            this.reportDocument.setOptions(document.getOptions());
            this.reportDocument.setMajorVersion(document.getMajorVersion());
            this.reportDocument.setMinorVersion(document.getMinorVersion());
            if (newDataDefinition != null)
            {
                newDataDefinition.copyTo((IClone) this.reportDocument.getDataDefinition(), false);
            }
            if (newReportDefinition != null)
            {
                newReportDefinition.copyTo((IClone) this.reportDocument.getReportDefinition(), false);
            }

            // Refits the newly copied sections to the current subreport or page width.
            updateSectionWidths();
        }

        this.databaseController.setDatabase(this.reportDocument.getDatabase());
        this.dataDefController.setDataDefinition(this.reportDocument.getDataDefinition());
        // The database or data definition may have changed, so cached rows are cleared rather than
        // reused.
        this.rowsetController.clearCache();

        // Re-reads custom functions from the refreshed data definition, then notifies the parent
        // that the report document and its definition changed.
        this.customFunctionController.setCustomFunctions(this.reportDocument.getDataDefinition().getCustomFunctions());
        this.clientDocument.firePropertyChanged(new ClientDocumentEvent(this.clientDocument, "ReportDocument"));
        this.clientDocument.fireChanged(
                new AdvancedClientDocumentEvent(this.clientDocument, ClientDocumentChangeType.reportDefinition, null, null, this.reportDocument.getName()));
    }

    /**
     * Wraps the database in a blank ReportDocument so it can reuse refreshFromDocument. With
     * refreshDefinition false, only the database part of that wrapper is read.
     */
    void setDatabase(IDatabase database)
    {
        ReportDocument document = new ReportDocument();
        document.setDatabase(database);
        refreshFromDocument(document, false);
    }

    /**
     * Fetches the subreport by name from the parent, takes the "Document" entry of the returned
     * bag, and merges it in full.
     */
    void reloadSubreport() throws ReportSDKException
    {
        if ((this.clientDocument == null) || (this.reportDocument == null))
            return;
        if (this.remoteAgent != null)
            this.remoteAgent.connectAgent();
        String objectName = this.reportDocument.getName();
        IReportDocument theSubeport = (IReportDocument) this.clientDocument.querySubreport(objectName, false).get("Document");
        // With assertions disabled, the explicit check below still throws a localized error when
        // no document comes back.
        assert (theSubeport != null);
        if (theSubeport == null)
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                    SDKResourceManager.getString("Error_NoDoucment", this.clientDocument.getLocale()));
        }
        refreshFromDocument(theSubeport, true);
        if (this.clientDocument != null)
            this.clientDocument.setModifiedFlag(true);
    }

    /**
     * Delegates to the parent, which verifies the whole report.
     */
    @Override
    public void verifyDatabase()
        throws ReportSDKException
    {
        if (this.clientDocument != null)
            this.clientDocument.verifyDatabase();
    }

    void refreshDocument(boolean refreshMAS)
        throws ReportSDKException
    {
        if (this.clientDocument != null)
            this.clientDocument.refreshDocument(refreshMAS, false);
    }

    /**
     * Sends command 328 with the mapping and the flag. A returned document means the database was
     * updated: it is merged in full, the parent is marked modified, and null is returned. Returned
     * feedbacks are passed to the caller. Any other result also yields null.
     */
    @Override
    public VerifyDatabaseFeedbacks verifyDatabase(FieldMappingInfos fieldMapInfos, boolean pIncludeSubreports)
        throws ReportSDKException
    {
        PropertyBag inputObj = new PropertyBag();
        inputObj.putBooleanValue("IncludeSubreports", pIncludeSubreports);
        inputObj.put("FieldMappingInfos", fieldMapInfos);

        ResultInfo resultInfo = executeRequest(328, 0, inputObj);
        IXMLSerializable resultObj = resultInfo.getResultObj();
        if ((resultObj instanceof IReportDocument))
        {
            IReportDocument document = (IReportDocument) resultObj;
            refreshFromDocument(document, true);
            if (this.clientDocument != null)
                this.clientDocument.setModifiedFlag(true);
            return null;
        }
        if ((resultObj instanceof VerifyDatabaseFeedbacks))
            return (VerifyDatabaseFeedbacks) resultInfo.getResultObj();
        return null;
    }

    /**
     * Each of these refresh methods only forwards an event to the parent, if one is set. Fields
     * and groups both fire the data-definition change.
     */
    void refreshView()
    {
        if (this.clientDocument != null)
            this.clientDocument.firePrintOptionsChanged();
    }

    void refreshSelection()
    {
        if (this.clientDocument != null)
            this.clientDocument.fireDatabaseChanged();
    }

    void refreshLayout()
    {
    	if ( clientDocument != null )
    		clientDocument.fireReportDefinitionChanged();
    }

    void refreshFields()
    {
        if (this.clientDocument != null)
            this.clientDocument.fireDataDefinitionChanged();
    }

    void refreshGroups()
    {
        if (this.clientDocument != null)
            this.clientDocument.fireDataDefinitionChanged();
    }

    /**
     * Forwards the group change to the parent with the same context and path.
     */
    void onGroupAdded(ActionKind groupContext, IGroupPath groupPath)
    {
        if (this.clientDocument != null)
        {
            this.clientDocument.onGroupChanged(groupContext, groupPath);
        }
    }

    void onGroupRemoved(ActionKind groupContext, IGroupPath groupPath)
    {

    }

    /**
     * Reads the flag from the parent's subreport object that has this subreport's name.
     */
    @Override
    public boolean getEnableOnDemand() throws ReportSDKException
    {
        return this.clientDocument.getSubreportController().getSubreportObject(getName()).getEnableOnDemand();
    }

    @Override
    public Locale getLocale()
        throws ReportSDKException
    {
        if (this.clientDocument != null)
            return this.clientDocument.getLocale();
        return null;
    }

    /**
     * Clones the subreport object, sets the flag on the clone, and sends the old/new pair through
     * the parent's report object controller. The change therefore takes the parent's modify path
     * instead of altering the object in place.
     */
    @Override
    public void setEnableOnDemand(boolean onDemandEnabled) throws ReportSDKException
    {
        SubreportObject oldSubreport = this.clientDocument.getSubreportController().getSubreportObject(getName());
        SubreportObject newSubreport = (SubreportObject) oldSubreport.clone(true);

        newSubreport.setEnableOnDemand(onDemandEnabled);
        this.clientDocument.getReportDefController().getReportObjectController().modify(oldSubreport, newSubreport);
    }

    @Override
    public FormulaErrors checkFormula(IFormula formula) throws ReportSDKException
    {
        return checkFormula(formula, null, null);
    }

    @Override
    public FormulaErrors checkFormula(IFormula formula, String contextObjectName) throws ReportSDKException
    {
        return checkFormula(formula, contextObjectName, null);
    }

    /**
     * A null formula is rejected. The parent checks the syntax before command 301 is sent. Null is
     * returned when there is no agent or the result is not a FormulaResult.
     */
    @Override
    public FormulaErrors checkFormula(IFormula formula, String contextObjectName, String containerObjectName) throws ReportSDKException
    {
        if (formula == null)
            throw new IllegalArgumentException();
        ResultInfo returnObj = null;
        try
        {
            CheckFormulaNewRequest request = new CheckFormulaNewRequest();
            // Lets the parent check the formula syntax before it is sent.
            if (this.clientDocument != null)
                this.clientDocument.validateFormulaSyntax(formula);
            request.setID(RequestID.checkFormulaRequest);
            request.setFormula(formula);
            request.setContextObjectName(contextObjectName);
            request.setContainerObjectName(containerObjectName);

            int baseCommand = 301;
            int subCommand = 0;
            returnObj = executeRequest(baseCommand, subCommand, request);
            if (returnObj == null)
                return null;
            IXMLSerializable content = returnObj.getResultObj();

            if ((content == null) || (!(content instanceof FormulaResult)))
            {
                return null;
            }
            FormulaResult formulaResult = (FormulaResult) content;
            FormulaErrors feedbacks = formulaResult.getFormulaErrors();
            // With no errors and a formula field, the field is updated from the server's result.
            // For example, a field typed as string that evaluates to a number gets the number
            // type, and a MODIFIED event is fired with its index in the result fields. A converted
            // type value of 255 leaves the field untouched.
            if (feedbacks.size() == 0)
            {
                if (formula instanceof IFormulaField)
                {
                    FieldValueType fieldValueType = ReportClientDocument.toFieldValueType(formulaResult.getFormulaValueType());
                    IFormulaField field = (IFormulaField) formula;
                    if (fieldValueType.value() != 255)
                    {
                        if (field.getOptions() != formulaResult.getOptions())
                        {
                            field.setOptions(formulaResult.getOptions());
                        }
                        if (fieldValueType.value() != field.getType().value())
                        {
                            field.setType(fieldValueType);
                            int index = this.dataDefController.getResultFieldController().indexOf(field);
                            this.dataDefController.fireEvent(MappingEventType.MODIFIED, new DataDefEvent(this.dataDefController, RequestKind.KIND_7, index, -1, field));
                        }
                    }
                }
            }

            return feedbacks;
        }
        catch (ReportSDKServerException sdkException)
        {
            ExceptionHelper.throwResultInfoException(returnObj, getLocale());
            return null;
        }
    }

    /**
     * Created once. The locale falls back to the JVM default if getLocale throws, and it is null
     * when there is no parent. The agent present at the first call is the one kept.
     */
    @Override
    public FormulaLanguageService getFormulaLanguageService()
    {
        if (this.formulaLanguageService == null)
        {
            this.formulaLanguageService = new FormulaLanguageService();
            Locale locale = null;
            try
            {
                locale = getLocale();
            }
            catch (ReportSDKException e)
            {
                locale = Locale.getDefault();
            }
            this.formulaLanguageService.setLocale(locale);
            this.formulaLanguageService.setRemoteAgent(this.remoteAgent);
        }
        return this.formulaLanguageService;
    }

    /**
     * Fetched once through the data-definition controller with command 329. A result that is not a
     * PropertyBag throws; otherwise it is cached for later calls.
     */
    public PropertyBag getDesignerProperties()
        throws ReportSDKException
    {
        if (this.designerProperties == null)
        {
            ResultInfo resultInfo = getDataDefController().sendRequest(329, 0, null);
            if (!(resultInfo.getResultObj() instanceof PropertyBag))
            {
                ReportSDKException.throwReportSDKException(-2147215357, "");
            }
            this.designerProperties = ((PropertyBag) resultInfo.getResultObj());
        }
        return this.designerProperties;
    }

    /**
     * Both bags must be non-null. If the old bag already holds the new content, nothing is
     * recorded or sent. Otherwise this follows the same undo-unit pattern as the report options.
     */
    private void addModifyDesignerPropertiesUndo(PropertyBag oldProperties, PropertyBag newProperties)
        throws ReportSDKException
    {
        if ((oldProperties == null) || (newProperties == null))
        {
            throw new IllegalArgumentException();
        }

        if (oldProperties.hasContent(newProperties))
        {
            return;
        }

        ModifyDesignerPropertiesAction action = new ModifyDesignerPropertiesAction();
        action.setBags(newProperties, oldProperties);
        action.setTarget(this);

        UndoUnit undoAction = new UndoUnit();
        undoAction.setRequestAction(action);
        undoAction.setRemoteAgent(this.remoteAgent);
        undoAction.setCreated(true);
        undoAction.execute(getUndoManager());
    }

    /**
     * Reading the current properties may trigger the first server fetch before the undo unit is
     * built.
     */
    void updateDesignerProperties(PropertyBag designerProperties)
        throws ReportSDKException
    {
        PropertyBag oldDesignerProperties = getDesignerProperties();

        addModifyDesignerPropertiesUndo(oldDesignerProperties, designerProperties);
    }

    /**
     * The cache is replaced only after command 330 returns, so a request that throws leaves the
     * cached properties unchanged. The parent is then marked modified and told that designer
     * properties changed.
     */
    void saveDesignerProperties(PropertyBag designerProperties)
        throws ReportSDKException
    {
        ModifyObjectRequest request = new ModifyObjectRequest();
        request.setID(RequestID.modifyDesignerProperties);
        request.setReqObject(designerProperties);
        executeRequest(330, 0, request);

        this.designerProperties = designerProperties;
        if (getClientDocument() != null)
        {
            getClientDocument().setModifiedFlag(true);
            getClientDocument().fireChanged(
                    new AdvancedClientDocumentEvent(getClientDocument(), ClientDocumentChangeType.designerProperties, null, null,
                            getName()));
        }
    }

    // Fits the sections to the subreport object's width, or to the page content width when on demand.
    void updateSectionWidths()
    {
        // Returns silently when there is no document, the subreport lookup throws, or no subreport
        // object exists. On demand, the width comes from the print options, so reportDocument must
        // be a ReportDocument.
        if (this.reportDocument == null)
            return;

        SubreportObject subreportObject;
        try
        {
            subreportObject = this.clientDocument.getSubreportController().getSubreportObject(this.reportDocument.getName());
        }
        catch (ReportSDKException e)
        {
            return;
        }
        if (subreportObject == null)
            return;
        int width;
        if (subreportObject.getEnableOnDemand())
        {
            width = ((ReportDocument) this.reportDocument).getPrintOptions().getContentWidth();
        }
        else
        {
            width = subreportObject.getWidth();
        }

        setSectionWidths(width);
    }

    /**
     * Sets the same width on every section of an area. A detail area with multiple-column
     * formatting gets the smaller of its detail width and the given width. For example, with 7200
     * given, a 3000 detail width gives 3000 and a 9000 detail width gives 7200. Every other area
     * gets 7200.
     */
    private void setSectionWidths(int width)
    {
        Areas areas = getReportDefController().getReportDefinition().getAreas();

        for (int i = 0, iMax = areas.size(); i < iMax; ++i)
        {
            int detailSectionWidth;
            if ((areas.getArea(i).getFormat() instanceof IDetailAreaFormat))
            {
                IDetailAreaFormat areaFormat = (IDetailAreaFormat) areas.getArea(i).getFormat();
                if (areaFormat.getEnableMultipleColumnFormatting())
                {
                    if (areaFormat.getDetailWidth() < width)
                        detailSectionWidth = areaFormat.getDetailWidth();
                    else
                        detailSectionWidth = width;
                }
                else
                {
                    detailSectionWidth = width;
                }
            }
            else
            {
                detailSectionWidth = width;
            }
            Sections sections = areas.getArea(i).getSections();
            for (int j = 0, jMax = sections.size(); j < jMax; ++j)
            {
                sections.getSection(j).setWidth(detailSectionWidth);
            }
        }
    }

    @Override
    public String getRecordSelectionFormula()
        throws ReportSDKException
    {
        // Returns the text of the record filter held by the data-definition controller's
        // definition.
        return getDataDefController().getDataDefinition().getRecordFilter().getText();
    }

    @Override
    public void setRecordSelectionFormula(String formula)
        throws ReportSDKException
    {
        // Delegates to the record filter controller instead of editing the definition directly, so
        // the change follows that controller's path.
        getDataDefController().getRecordFilterController().setFormulaText(formula);
    }
}
