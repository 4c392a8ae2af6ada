package com.dranetor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.application.ClientDocumentEvent;

import com.jalrolor.sdk.occa.report.application.ClientDocumentChangeType;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.CheckFormulaNewRequest;
import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.RequestPriority;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.SubreportRemoteAgent;
import com.dranetor.proxy.remoteagent.UndoUnit;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IFormula;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.IDetailAreaFormat;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.document.IReportStatistics;
import com.dranetor.sdk.occa.report.document.ReportDocument;
import com.dranetor.sdk.occa.report.formulaservice.FormulaErrors;
import com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageService;
import com.dranetor.sdk.occa.report.formulaservice.FormulaResult;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.undomanager.IUndoManager;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.IdentityHashMap;
import java.util.Locale;

/**
 * Client side document of a subreport. It is attached to a ReportClientDocument, which it knows as its main report.
 */
class SubreportClientDocument implements ISubreportClientDocument
{

    private IReportDocument document = null;
    // main report client doc containing this subreport
    private ReportClientDocument mainReport = null;
    private SubreportRemoteAgent remoteAgent = null;
    private Locale locale = null;
    private DatabaseController databaseController = new DatabaseController(this);
    private DataDefController dataDefController = new DataDefController(this);
    private ReportDefController reportDefController = new ReportDefController(this);
    private RowsetController rowsetController = new RowsetController(this);
    private SearchController searchController = new SearchController();
    private CustomFunctionController customFunctionController = new CustomFunctionController(this);
    private IUndoManager undoManager = null;
    private DocumentEventListener documentEventListener = new DocumentEventListener();
    private FormulaLanguageService formulaLanguageService = new FormulaLanguageService();
    private RepositoryService repositoryService = new RepositoryService(this);
    private PropertyBag designerProperties = null;
    private ReportControllerFacade builtinControllers = null;

    /**
     * @param plugin
     */
    public SubreportClientDocument(IEnterprisePlugin plugin)
    {
        // The listener needs to know its subreport before any controller can fire an event through
        // it.
        this.documentEventListener.subreportDocument = this;
        this.databaseController.setEnterprisePlugin(plugin);
        this.searchController.setRowsetController(this.rowsetController);
        this.attachControllers(true);
    }

    /**
     * Attaches or detaches the controllers, depending on the attach parameter.
     * 
     * @param attach true - attach controllers and enable event listening. false - detach controllers and disable event listening.
     */
    private void attachControllers(boolean attach)
    {
        if (attach)
        {
            this.documentEventListener.subreportDocument = this;
            if (this.dataDefController != null)
            {
                this.dataDefController.addListener(this.documentEventListener);
                this.dataDefController.attachDocument(this);
            }
            if (this.databaseController != null)
            {
                this.databaseController.addListener(this.documentEventListener);
                this.databaseController.attachDocument(this);
            }
            if (this.rowsetController != null)
            {
                this.rowsetController.addListener(this.documentEventListener);
                this.rowsetController.attachDocument((IReportClientDocument) this);
            }
            if (this.reportDefController != null)
            {
                this.reportDefController.addListener(this.documentEventListener);
                this.reportDefController.attachDocument(this);
            }
            if (this.customFunctionController != null)
            {
                this.customFunctionController.addListener(this.documentEventListener);
                this.customFunctionController.attachDocument(this);
            }
        }
        else
        {
            if (this.dataDefController != null)
            {
                this.dataDefController.removeListener(this.documentEventListener);
                this.dataDefController.detachDocument(this);
            }
            if (this.databaseController != null)
            {
                this.databaseController.removeListener(this.documentEventListener);
                this.databaseController.detachDocument(this);
            }
            if (this.rowsetController != null)
            {
                this.rowsetController.removeListener(this.documentEventListener);
                this.rowsetController.detachDocument(this);
            }
            if (this.reportDefController != null)
            {
                this.reportDefController.removeListener(this.documentEventListener);
                this.reportDefController.detachDocument(this);
            }
            if (this.customFunctionController != null)
            {
                this.customFunctionController.removeListener(this.documentEventListener);
                this.customFunctionController.detachDocument(this);
            }
            // Clearing both back references means a detached listener no longer forwards events to
            // either document.
            this.documentEventListener.subreportDocument = null;
            this.documentEventListener.reportDocument = null;
        }
    }

    /**
     * Returns the "underlying" document.
     */
    IReportDocument getDocument()
    {
        return this.document;
    }

    /**
     * Sets the "underlying" document.
     * 
     * @param newDocument New document - implementation of IReportDocument.
     * @param replaceObjects If true, the controllers are given the definitions of the new document.
     */
    void setDocument(IReportDocument newDocument, boolean replaceObjects)
    {
        // setController must run before a document is set, because the assert requires the
        // controller facade to exist already.
        assert this.builtinControllers != null;

        // Without a main report there is no parent remote agent or locale to pass on, so the new
        // document is dropped rather than stored.
        if (this.mainReport == null)
        {
            // The main report is not set up yet.
            return;
        }

        // The old document is cut loose from its controller interface and the controllers are
        // cleared first, so that nothing stays wired to both documents at once.
        if (this.document != null)
        {
            // detach from Controllable document.
            ((ReportDocument) this.document).getControllableMixin().setControllerInterface(null);
            this.document = null;
            this.remoteAgent = null;
            this.databaseController.setReportDocument((IReportDocument) null);
            this.dataDefController.setDatabase((IDatabase) null);
            this.dataDefController.setDataDefinition(null);
            this.dataDefController.setReportDocument(null);
            this.reportDefController.setReportDefinition((IReportDefinition) null);
            this.rowsetController.setDataDefinition((IDataDefinition) null);
        }
        // When newDocument is null the document stays cleared and no remote agent is built, so
        // sendRequest returns null afterwards.
        this.document = newDocument;

        if (newDocument != null)
        {
            // hand the objects of the new document to the controllers.
            if (replaceObjects)
            {
                {

                    IDatabase database = this.document.getDatabase();
                    IDataDefinition dataDefinition = this.document.getDataDefinition();

                    IReportDefinition reportDefinition = this.document.getReportDefinition();

                    this.databaseController.setReportDocument(this.document);
                    this.dataDefController.setDataDefinition(dataDefinition);
                    this.dataDefController.setDatabase(database);
                    this.dataDefController.setReportDocument(this.document);
                    this.reportDefController.setReportDefinition(reportDefinition);
                    this.rowsetController.setDataDefinition(dataDefinition);
                }
            }
            String name = this.document.getName();
            // A new agent is created for each document. It is named after the subreport and
            // chained to the main report's agent, so its requests go through the parent.
            this.remoteAgent = new SubreportRemoteAgent();
            this.remoteAgent.setSubreportName(name);
            this.remoteAgent.setWrappedAgent(this.mainReport.getRemoteAgent());

            this.dataDefController.setRemoteAgent(this.remoteAgent);
            this.databaseController.setRemoteAgent(this.remoteAgent);
            this.reportDefController.setRemoteAgent(this.remoteAgent);
            this.rowsetController.setRemoteAgent(this.remoteAgent);
            this.searchController.setRemoteAgent(this.remoteAgent);
            this.customFunctionController.setRemoteAgent(this.remoteAgent);
            // Set the remote agent in the formula language service so that it
            // can make requests to the server.
            this.formulaLanguageService.setRemoteAgent(this.remoteAgent);
            this.repositoryService.setRemoteAgent(this.remoteAgent);

            // Use locale from parent ReportClientDocument
            this.locale = this.mainReport.getLocale();

            // Set the locale so server can use the locale to process requests.
            this.databaseController.setLocale(this.locale);
            this.reportDefController.setLocale(this.locale);
            this.dataDefController.setLocale(this.locale);
            this.rowsetController.setLocale(this.locale);
            this.searchController.setLocale(this.locale);
            this.customFunctionController.setLocale(this.locale);
            // Set the locale in the local formula language service object.
            this.formulaLanguageService.setLocale(this.locale);
            this.repositoryService.setLocale(this.locale);

            // Call updateSubreportWidth
            this.updateSubreportWidth();

            // Attach the controller interface to the new document.
            ((ReportDocument) this.document).getControllableMixin().setControllerInterface(this.builtinControllers);
        }
    }

    /**
     * Called to set up the "parent" ReportClientDocument for this Subreport. Also updates the local UndoManager reference.
     * 
     * @param mainReport - new parent report document.
     */
    void setMainReport(ReportClientDocument mainReport)
    {
        this.mainReport = mainReport;
        // The listener forwards events to the main report, so it is repointed together with the
        // field.
        this.documentEventListener.reportDocument = mainReport;

        // The subreport uses the main report's UndoManager.
        setUndoManager(mainReport.getUndoManager());
    }

    /**
     * Returns the Client Document that holds this report client document
     */
    @Override
    public ReportClientDocument getMainReport()
    {
        return mainReport;
    }

    /**
     * @return DatabaseController
     */
    @Override
    public DatabaseController getDatabaseController()
    {
        return this.databaseController;
    }

    /**
     * @return DataDefController
     */
    @Override
    public DataDefController getDataDefController()
    {
        return this.dataDefController;
    }

    /**
     * @return ReportDefController
     */
    @Override
    public ReportDefController getReportDefController()
    {
        return this.reportDefController;
    }

    /**
     * @return RowsetController
     */
    @Override
    public RowsetController getRowsetController()
    {
        return this.rowsetController;
    }

    /**
     * @return SearchController
     */
    @Override
    public SearchController getSearchController()
    {
        return this.searchController;
    }

    /**
     * @return CustomFunctionController
     */
    @Override
    public CustomFunctionController getCustomFunctionController()
    {
        // The custom functions are reloaded from the current data definition on every call. This
        // throws if no document is set.
        this.customFunctionController.setCustomFunctions(this.document.getDataDefinition().getCustomFunctions());
        return this.customFunctionController;
    }

    /**
     * Gets the undo manager for this SubreportClientDocument.
     * 
     * @return IUndoManager the undo manager for this SubreportClientDocument.
     */
    @Override
    public IUndoManager getUndoManager()
    {
        return this.undoManager;
    }

    /**
     * Sets the UndoManager
     * 
     * @param undoManager
     */
    void setUndoManager(IUndoManager undoManager)
    {
        // The controllers keep their own reference, so every one of them must be updated whenever
        // the manager changes.
        this.undoManager = undoManager;
        this.databaseController.setUndoManager(undoManager);
        this.dataDefController.setUndoManager(undoManager);
        this.reportDefController.setUndoManager(undoManager);
        this.customFunctionController.setUndoManager(undoManager);
    }

    /**
     * @return The name of this SubreportClientDocument.
     */
    @Override
    public String getName()
    {
        if (this.document != null)
        {
            return this.document.getName();
        }
        return null;
    }

    /**
     * Sets the name of this SubreportClientDocument.
     */
    void setName(String name)
    {
        if (this.document != null)
        {
            this.document.setName(name);
        }
        // The agent sends the document name with each request, so it must follow a rename or later
        // requests would target the old name.
        if (this.remoteAgent != null)
        {
            this.remoteAgent.setSubreportName(name);
        }
    }

    /**
     * @return The ReportOptions for this SubreportClientDocument.
     */
    @Override
    public IReportOptions getReportOptions()
    {
        if (this.document != null)
        {
            return this.document.getReportOptions();
        }
        return null;
    }

    /**
     * Send a request to the server.
     */
    ResultInfo sendRequest(int requestType, int methodID, IXMLSerializable request) throws ReportSDKException
    {
        // Without an agent, which means no document is set, nothing is sent and the result is
        // null. Callers must allow for a null ResultInfo.
        if (this.remoteAgent != null)
        {
            this.remoteAgent.initialize();
            return this.remoteAgent.requestWithPriority(requestType, methodID, request, RequestPriority.NORMAL);
        }
        return null;
    }

    /**
     * Modifies the ReportOptions for the SubreportClientDocument. Nothing is modified if the passed argument contains
     * the same values as the existing ReportOptions.
     */
    @Override
    public void modifyReportOptions(IReportOptions newOptions) throws ReportSDKException
    {
        // An options object with the same content is skipped, so it adds no undo unit. When there
        // are no current options, the change always goes through.
        if ((this.getReportOptions() == null) || !this.getReportOptions().hasContent(newOptions))
        {
            // Don't allow re-setting of the same ReportOptions.
            modifyReportOptionsUndoable(this.getReportOptions(), newOptions);
        }
    }

    /**
     * Applies the ReportOptions to the Subreport
     * 
     * @param currentReportOptions
     * @param newReportOptions
     * @throws ReportSDKException
     */
    private void modifyReportOptionsUndoable(IReportOptions currentReportOptions, IReportOptions newReportOptions)
            throws ReportSDKException
    {
        ModifyGenericCommand command = new ModifyGenericCommand();
        // The next and previous states use the same key, and undo swaps them. The previous state
        // may hold null.
        PropertyBag cnextState = new PropertyBag();
        // put the modified report-options in the ppty-bag
        cnextState.put("ModifyGeneric_NewObject", newReportOptions);

        // get the current report-options and put them in the ppty-bag
        PropertyBag cprevState = new PropertyBag();
        cprevState.put("ModifyGeneric_NewObject", currentReportOptions);

        // initialize commands
        command.setBags(cprevState, cnextState);

        // set the target for the command
        command.setTarget((Object) this);

        // create the undo-unit
        UndoUnit undoObj = new UndoUnit();
        undoObj.bindAction(command);
        undoObj.setAgent(this.remoteAgent);
        undoObj.setDocument(this);
        undoObj.setReversed(true);
        // The command runs through the undo manager, which is how it reaches applyReportOptions.
        undoObj.execute(this.getUndoManager());
    }

    /**
     * Modifies ReportOptions for the SubreportClientDocument.
     */
    void applyReportOptions(IReportOptions reportOptions) throws ReportSDKException
    {
        //saving current ReportOptions which may have to be restored in case of exceptions
        IReportOptions tmpReportOptions = this.document.getReportOptions();
        
        try
        {
            if (reportOptions != null) {
                ModifyObjectRequest req = new ModifyObjectRequest();
                req.setID(RequestID.modifyReportDocumentOptions);
                req.setReqObject((IXMLSerializable) reportOptions);
                // send a message to the server ...	
                this.sendRequest(156, 0, req);
                
                assert(this.getMainReport() != null);
                this.getMainReport().firePropertyChanging(
                        new ClientDocumentEvent(this.getMainReport(), "ReportOptions"));
                
              //Now modifying ReportOptions of current ReportDocument(this)
                this.document.setReportOptions((IReportOptions) reportOptions.clone(true));
                
                
                this.getMainReport().firePropertyChanged(
                        new ClientDocumentEvent(this.getMainReport(), "ReportOptions"));

                this.getMainReport().fireChanged(
                        new AdvancedClientDocumentEvent(this.getMainReport(), ClientDocumentChangeType.reportOptions, null, null,
                                this.getName()));

            }
            else {
                // re-state the current ReportOptions as the server returns them
                ModifyObjectRequest req = new ModifyObjectRequest();
                req.setID(RequestID.modifyReportDocumentOptions);
                // send a message to the server ...	
                ResultInfo resultInfo = this.sendRequest(156, 0, req);
                
                assert (resultInfo.getResultObj() instanceof IReportOptions);
                IReportOptions serverReportOptions = (IReportOptions) resultInfo.getResultObj();
           
                
                assert(this.getMainReport() != null);
                this.getMainReport().firePropertyChanging(
                        new ClientDocumentEvent(this.getMainReport(), "ReportOptions"));
                
              //Now modifying ReportOptions of current ReportDocument(this)
                this.document.setReportOptions(serverReportOptions);
                
                
                this.getMainReport().firePropertyChanged(
                        new ClientDocumentEvent(this.getMainReport(), "ReportOptions"));

                this.getMainReport().fireChanged(
                        new AdvancedClientDocumentEvent(this.getMainReport(), ClientDocumentChangeType.reportOptions, null, null,
                                this.getName()));
                
            }
            
            // This is reached only on success. The catch block reverts the local options but
            // cannot undo events that were already fired.
            if (this.mainReport != null) {
                this.mainReport.setModified(true);
            }
        }
        catch (ReportSDKException rse) {
           //revert changes
            this.document.setReportOptions(tmpReportOptions);
            //re-throw exception
            throw rse; 
        }
        
    }

    /**
     * Replaces the entire underlying ReportDocument object for this SubreportClientDocument
     * 
     * @param newDoc New document with which the old one is replaced.
     * @param replaceObjects True to replace all "definition" objects, false to incorporate only the database of the given document.
     */
    void replaceDocument(IReportDocument newDoc, boolean replaceObjects)
    {
        // This does nothing unless both documents and the controllers exist. Note that mainReport
        // is used below without a check.
        if (newDoc != null && this.document != null && this.rowsetController != null && this.databaseController != null
                && this.dataDefController != null)
        {
            IDatabase newDb = newDoc.getDatabase();
            IDataDefinition newDd = newDoc.getDataDefinition();
            IReportDefinition newRd = newDoc.getReportDefinition();
            // Built-in controllers are switched off while objects are copied (the subreport's follow
            // the main report's), so the copy is not reported as a user edit.
            this.mainReport.disableBuiltinControllers();

            // Use a single copyMap for copying all objects to preserve references.
            IdentityHashMap copyMap = new IdentityHashMap<>();
            // copy/get the objects
            if (newDb != null)
            {
                // The database is always merged. The other definitions are merged only when
                // replaceObjects is true.
                ControllableHelper.copyToPreservingReferences(newDb, this.document.getDatabase(), copyMap);
            }

            // Objects are copied into the existing ones instead of being swapped, so references
            // the controllers already hold stay valid.
            if (replaceObjects)
            {
                // copy/get the objects
                this.document.setOptions(newDoc.getOptions());
                this.document.setMajorVersion(newDoc.getMajorVersion());
                this.document.setMinorVersion(newDoc.getMinorVersion());
                if (newDd != null)
                {
                    ControllableHelper.copyToPreservingReferences(newDd, this.document.getDataDefinition(), copyMap);

                }
                if (newRd != null)
                {
                    ControllableHelper.copyToPreservingReferences(newRd, this.document.getReportDefinition(), copyMap);
                }

                // Update the Specific Width
                updateSubreportWidth();
            }
            // The controllers are told only after all copying is done, so they see a consistent
            // document.
            this.databaseController.onDocumentReplaced();
            this.dataDefController.setDataDefinition(this.document.getDataDefinition());
            this.rowsetController.setDataDefinition(this.document.getDataDefinition());
            this.customFunctionController.setCustomFunctions(this.document.getDataDefinition().getCustomFunctions());
            this.mainReport.firePropertyChanged(new ClientDocumentEvent(this.mainReport, "ReportDocument"));
            this.mainReport.fireChanged(new AdvancedClientDocumentEvent(this.mainReport,
                    ClientDocumentChangeType.reportDefinition, null, null, this.document.getName()));
            this.mainReport.enableBuiltinControllers();
        }
    }

    /**
     * Determines whether the main report is saved; true when there is no main report.
     */
    boolean isMainReportSaved() throws ReportSDKException
    {
        // A subreport without a main report counts as saved.
        return this.mainReport != null ? !mainReport.getIsModified() : true;
    }

    void setDatabase(IDatabase newDatabase)
    {
        // A temporary document holds only the database, and replaceObjects is false, so only the
        // database is merged.
        ReportDocument doc = new ReportDocument();
        doc.setDatabase(newDatabase);
        replaceDocument(doc, false);
    }

    /**
     * Refreshes the SubreportClientDocument from its "proxied" MainReport.
     * 
     * @throws ReportSDKException
     */
    void refreshFromMainReport() throws ReportSDKException
    {
        if ((this.mainReport == null) || (this.document == null))
        {
            return;
        }

        if (this.remoteAgent != null)
        {
            // The agent state is reset before the main report makes the open request for this
            // subreport.
            this.remoteAgent.initialize();
        }

        // Open the report document and get the ReportDocument it includes.
        String documentName = this.document.getName();
        IReportDocument serverDocument = (IReportDocument) this.mainReport.fetchSubreportBag(documentName, false)
                .get("Document");

        // The assert only fires with assertions enabled. The explicit check throws in production
        // builds as well.
        assert (serverDocument != null);
        if (serverDocument == null)
        {
            ReportSDKException.throwReportSDKException(-2147215357,
                    SDKResourceManager.getString("Error_NoDocument", this.mainReport.getLocale()));
        }
        // -----------------------------------------------------
        // COPY EVERYTHING (own the definitions) from THE SERVER
        // -----------------------------------------------------
        this.replaceDocument(serverDocument, true);

        this.mainReport.setModified(true);
    }

    /**
     * Verifies the database through the main document.
     * 
     * @throws ReportSDKException
     */
    @Override
    public void verifyDatabase() throws ReportSDKException
    {
        if (this.mainReport != null)
        {
            this.mainReport.verifyDatabase();
        }
    }

    void reloadMainReport(boolean index) throws ReportSDKException
    {
        if (this.mainReport != null)
        {
            this.mainReport.refreshFromServer(index, false, false);
        }
    }

    /**
     * Checks the database and then updates the database field definitions.
     * 
     * @throws ReportSDKException
     */
    @Override
    public void checkDatabaseAndUpdate() throws ReportSDKException
    {
        if (this.mainReport != null)
        {
            this.mainReport.checkDatabaseInternal(false);
        }
    }

    /**
     * Checks the database through the main report.
     * 
     * @param save : passed on to the main report.
     * @throws ReportSDKException
     */
    void checkDatabase(boolean save) throws ReportSDKException
    {
        if (this.mainReport != null)
        {
            this.mainReport.checkDatabaseInternal(save);
        }
    }

    void notifyMainReportChanged()
    {
        if (this.mainReport != null)
        {
            this.mainReport.setModified(true);
        }
    }

    void notifyMainReportUpdated()
    {
        if (this.mainReport != null)
        {
            this.mainReport.fireReportDefinitionChanged();
        }
    }

    void notifyMainReportRefreshed()
    {
        if (this.mainReport != null)
        {
            this.mainReport.fireDataDefinitionChanged();
        }
    }

    void notifyMainReportSaved()
    {
        if (this.mainReport != null)
        {
            this.mainReport.fireSaved(new ClientDocumentEvent(this.mainReport, null));
        }
    }

    /**
     * Group filter changes are not passed on to the main report.
     */
    void onGroupFilterChanged(FilterChangeKind kind, IGroupPath groupPath)
    {
        // Does nothing.
    }

    /**
     * @exclude {@inheritDoc}
     */
    @Override
    public boolean getEnableOnDemand() throws ReportSDKException
    {
        // The subreport object is found by this subreport's name. This throws if mainReport is
        // null.
        return this.mainReport.getSubreportController().getSubreportObject(this.getName()).getEnableOnDemand();
    }

    /**
     * @exclude {@inheritDoc}
     */
    @Override
    public Locale getLocale()
    {
        return this.locale;
    }

    /**
     * @exclude {@inheritDoc}
     */
    @Override
    public void setEnableOnDemand(boolean enableOnDemand) throws ReportSDKException
    {
        SubreportObject subObj = this.mainReport.getSubreportController().getSubreportObject(this.getName());
        // The modify call receives the original and a changed clone, so it can record an undoable
        // difference. The original is not edited in place.
        SubreportObject cloneSubObj = (SubreportObject) subObj.clone(true);
        cloneSubObj.setEnableOnDemand(enableOnDemand);
        this.mainReport.getReportDefController().getReportObjectController().modify(subObj, cloneSubObj);
    }

    /**
     * Checks a formula.
     * 
     * @param formula Formula to check.
     * @return FormulaErrors that are any errors in the formula.
     */
    @Override
    public FormulaErrors checkFormula(IFormula formula) throws ReportSDKException
    {
        // Call other checkFormula() with null for
        // the context object name.
        return checkFormula(formula, null, null);
    }

    /**
     * Checks a formula.
     * 
     * @param formula Formula to check.
     * @param contextObjectName String name of the context object.
     * @return FormulaErrors that are any errors in the formula.
     */
    @Override
    public FormulaErrors checkFormula(IFormula formula, String contextObjectName) throws ReportSDKException
    {
        return checkFormula(formula, contextObjectName, null);
    }

    /**
     * Checks a formula.
     * 
     * @param formula Formula to check.
     * @param contextObjectName String name of the context object.
     * @param containerObjectName String name of the container object.
     * @return FormulaErrors that are any errors in the formula.
     */
    @Override
    public FormulaErrors checkFormula(IFormula formula, String contextObjectName, String containerObjectName)
            throws ReportSDKException
    {
        ResultInfo resultInfo = null;

        // Rejected before any request is sent. A null formula cannot be prepared or sent.
        if (formula == null)
        {
            throw new IllegalArgumentException();
        }

        try
        {
            CheckFormulaNewRequest req = new CheckFormulaNewRequest();
            if (this.mainReport != null)
            {
                // The main report checks the formula syntax before it goes into the request.
                this.mainReport.validateFormula(formula);
            }
            // set request ID.
            req.setID(RequestID.checkFormulaRequest);
            // Initialize request fields.
            req.setFormula(formula);
            req.setContextObjectName(contextObjectName);
            req.setContainerObjectName(containerObjectName);

            resultInfo = this.sendRequest(301, 0, req);

            // A null result means there is no remote agent, and null is returned without any
            // error.
            if (resultInfo == null)
            {
                return null;
            }
            // Get result object from resultInfo.
            IXMLSerializable xmlObj = resultInfo.getResultObj();
            // A result of an unexpected type is treated as no result.
            if ((xmlObj == null) || !(xmlObj instanceof FormulaResult))
            {
                return null;
            }
            // Cast the result object.
            FormulaResult formulaResult = (FormulaResult) xmlObj;
            
            FormulaErrors formulaErrors = formulaResult.getFormulaErrors();
            // set the value type on the formula field
            if (formulaErrors.size() == 0 && formula instanceof IFormulaField)
            {
                FieldValueType formulaValueType = ReportClientDocument.toFieldValueType(formulaResult.getFormulaValueType());
                IFormulaField formulaField = (IFormulaField) formula;
                // Only set the formula value type if the server returns a valid type.
                if (formulaValueType.value() != 255)
                {
                    // modify the FormulaFieldOptions property accordingly.
                    if (formulaField.getOptions() != formulaResult.getOptions())
                    {
                        formulaField.setOptions(formulaResult.getOptions());
                    }
                    if (formulaValueType.value() != formulaField.getType().value())
                    {
                        formulaField.setType(formulaValueType);
                        // Get index before sending the event.
                        int index = dataDefController.getFormulaFieldController().findFormulaFieldIndex(formulaField);
                        this.dataDefController.dispatchEvent(ControllerEventType.MODIFIED, new DataDefControllerEvent(
                                this.dataDefController, ActionKind.KIND_7, index, -1, formulaField));
                    }
                }
            }
            return formulaErrors;
        }
        catch (ReportSDKServerException rse)
        {
            // A server failure is turned into an exception built from the ResultInfo and this
            // locale. resultInfo is still null if sendRequest itself threw.
            ExceptionHelper.throwResultInfoException(resultInfo, this.getLocale());
        }
        return null;
    }

    /**
     * @return FormulaLanguageService
     */
    @Override
    public FormulaLanguageService getFormulaLanguageService()
    {
        return this.formulaLanguageService;
    }

    /**
     * @return RepositoryService
     */
    @Override
    public RepositoryService getRepositoryService()
    {
        return this.repositoryService;
    }

    void setController()
    {
        // The subreport's objects are routed to its own controllers through a facade over this
        // document, attached at once if a document exists. Otherwise setDocument attaches it later.
        // Its enabled state is the main report's, so the main report's disableBuiltinControllers
        // (around its copies and undo units) covers the subreport's objects too.
        this.builtinControllers = new DelegatingEnabler(this, this.mainReport.builtinControllers);

        if (this.document != null)
        {
            ((ReportDocument) this.document).getControllableMixin().setControllerInterface(this.builtinControllers);
        }
    }

    /**
     * @return PropertyBag designer properties
     * @throws ReportSDKException
     */
    public PropertyBag getDesignerProperties() throws ReportSDKException
    {
        // The properties are fetched once, then served from the cache. setDesignerProperties
        // replaces the cached copy.
        if (this.designerProperties == null)
        {
            ResultInfo resultInfo = this.getDataDefController().sendRequest(329, 0, null);
            // A missing or wrongly typed result becomes a ReportSDKException. resultInfo is
            // assumed to be non-null.
            if (!(resultInfo.getResultObj() instanceof PropertyBag))
            {
                ReportSDKException.throwReportSDKException(-2147215357, "");
            }
            this.designerProperties = (PropertyBag) resultInfo.getResultObj();
        }
        return this.designerProperties;
    }

    /**
     * Applies the new designer properties through an undoable command, unless they equal the current ones.
     * 
     * @throws ReportSDKException
     */
    private void applyDesignerProperties(PropertyBag currentDesignerProp, PropertyBag newDesignerProp) throws ReportSDKException
    {
        // Both bags must be non-null. The current bag comes from getDesignerProperties, so only a
        // null new bag can fail here.
        if ((currentDesignerProp == null) || (newDesignerProp == null))
        {
            throw new IllegalArgumentException();
        }
        if (currentDesignerProp.hasContent(newDesignerProp))
        {
            // No need to apply them since they are the same
            return;
        }
        // if not equal... initialize the command and hand it to the undo manager.
        DesignerPropertiesUndoAction designerPropertiesCommand = new DesignerPropertiesUndoAction();
        // The new state is passed first and the current state second, the order the main report
        // uses for its designer properties.
        designerPropertiesCommand.setBags(newDesignerProp, currentDesignerProp);
        designerPropertiesCommand.setDocument(this);
        UndoUnit undoUnit = new UndoUnit();
        undoUnit.bindAction(designerPropertiesCommand);
        undoUnit.setAgent(this.remoteAgent);
        undoUnit.setDocument(this);
        undoUnit.setReversed(true);
        undoUnit.execute(this.getUndoManager());
    }

    /**
     * Updates the designer properties with the property values from the bag.
     * 
     * @param designerProp
     * @exception ReportSDKException
     */
    void updateDesignerProperties(PropertyBag designerProp) throws ReportSDKException
    {
        applyDesignerProperties(this.getDesignerProperties(), designerProp);
    }

    /**
     * Sets the Designer Properties on the server and updates the local copy.
     * 
     * @exception ReportSDKException
     */
    void setDesignerProperties(PropertyBag designerProp) throws ReportSDKException
    {
        ModifyObjectRequest modifyDesignerPropertiesReq = new ModifyObjectRequest();
        // before sending the request ...set the id
        modifyDesignerPropertiesReq.setID(RequestID.modifyDesignerProperties);
        // assign the modify object to the request
        modifyDesignerPropertiesReq.setReqObject(designerProp);
        // send a message to the server ...
        this.sendRequest(330, 0, modifyDesignerPropertiesReq);

        // update the copy
        this.designerProperties = designerProp;
        // Notify Main Document of change in DesignerProperties
        if (this.getMainReport() != null)
        {
            this.getMainReport().setModified(true);
            this.getMainReport().fireChanged(
                    new AdvancedClientDocumentEvent(this.getMainReport(), ClientDocumentChangeType.designerProperties, null,
                            null, this.getName()));
        }
    }

    /**
     * Sets the subreport's section widths from the subreport object's width, or from the content width when on demand.
     */
    void updateSubreportWidth()
    {
        // -1 marks "no width found". It is never applied, because applyWidth runs only once a
        // subreport object has been found.
        int newWidth = -1;
        IReportDefinition repDefinition = null;
        SubreportObject subObj = null;

        if (this.document == null)
        {
            return;
        }

        try
        {
            // If the lookup fails the width is left unchanged, and no exception reaches the
            // caller.
            subObj = this.mainReport.getSubreportController().getSubreportObject(this.document.getName());
        }
        catch (ReportSDKException e)
        {
            return;
        }
        if (subObj != null)
        {
            // An on-demand subreport uses the content width of its own print options instead of
            // the frame width of the object in the main report.
            if (subObj.getEnableOnDemand())
            {
                newWidth = ((ReportDocument) this.document).getPrintOptions().getContentWidth();
            }
            else
            {
                newWidth = subObj.getWidth();
            }
            applyWidth(newWidth);

        }
    }

    /**
     * @param newWidth the new width of subreport to be applied
     */
    private void applyWidth(int newWidth)
    {
        Areas areas = getReportDefController().getReportDefinition().getAreas();
        int areaCount = areas.size();
        int finalWidth = 0;

        for (int iArea = 0; iArea < areaCount; iArea++)
        {
            // Each area starts again from the requested width, so narrowing one detail area does
            // not affect the others.
            finalWidth = newWidth;
            if (areas.getArea(iArea).getFormat() instanceof IDetailAreaFormat)
            {
                IDetailAreaFormat detailAreaFormat = (IDetailAreaFormat) areas.getArea(iArea).getFormat();
                // With multiple columns, sections are limited to the column width. For example, a
                // width of 7200 with a detail width of 2400 gives 2400.
                if (detailAreaFormat.getEnableMultipleColumnFormatting())
                {
                    if (detailAreaFormat.getDetailWidth() < finalWidth)
                    {
                        finalWidth = detailAreaFormat.getDetailWidth();
                    }
                }
            }
            Sections sections = areas.getArea(iArea).getSections();
            int sectionCount = sections.size();
            for (int iSection = 0; iSection < sectionCount; iSection++)
            {
                sections.getSection(iSection).setWidth(finalWidth);
            }
        }
    }

    @Override
    public IReportStatistics getReportStatistics() throws ReportSDKException
    {
        // not supported
        return null;
    }

    @Override
    public String getReportURL()
    {
        // Without a document there is no UID, so there is no URL.
        if (this.document == null)
        {
            return null;
        }
        PropertyBag prop = this.document.getUID();
        if (prop != null)
        {
            return prop.getStringValue("path");
        }
        return null;
    }

    void setReportUrl(String url)
    {
        if (this.document != null)
        {
            // This assumes the document always has a UID. getReportURL checks for null, but this
            // method does not.
            this.document.getUID().putStringValue("path", url);
        }
    }

    /**
     * Gets the record selection formula for this subreport.
     * 
     * @return Record selection formula for this subreport.
     * @throws ReportSDKException
     */
    @Override
    public String getRecordSelectionFormula() throws ReportSDKException
    {
        DataDefController dataDefCtrl = this.getDataDefController();
        IDataDefinition dataDef = dataDefCtrl.getDataDefinition();
        // The record filter must exist on the data definition, or this throws.
        return dataDef.getRecordFilter().getText();
    }

    /**
     * Sets the record selection formula for this subreport.
     * 
     * @param formula Record selection formula for this subreport.
     * @throws ReportSDKException
     */
    @Override
    public void setRecordSelectionFormula(String formula) throws ReportSDKException
    {
        DataDefController dataDefCtrl = this.getDataDefController();
        dataDefCtrl.getRecordFilterController().setFormulaText(formula);
    }
}
