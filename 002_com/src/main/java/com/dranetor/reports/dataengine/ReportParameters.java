/*
 * Holds the data source parameters for a primary report document and each of its subreports, plus
 * formula state snapshots keyed by document ID. New instances come from newReportParameters, which
 * takes an ID from the view state controller and runs makeValid. makeValid aligns the entries with
 * the document's current subreports and then installs a PromptService. store and load write and
 * read the same field order. Alert state is held in the entries, and the main report's entry is
 * flagged whenever any entry carries alerts.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.SavedDataSchema;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.Association;
import com.dranetor.reports.reportdefinition.IDataSourceParameters;
import com.dranetor.reports.reportdefinition.IReportParameters;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ReportParameters
implements IReportParameters
{
    /**
     * Must be set before getViewStateController is called, because the controller is reached
     * through this document's data source manager.
     */
    private ReportDocument primaryDocument = null;
    /**
     * One entry per document. Entries are found by their document through fetchItem, and index
     * order is the order of addition.
     */
    private Association<DataSourceParameters> parametersList = new Association<DataSourceParameters>();
    /**
     * Key is getDocumentID of the document, so the main report's snapshot is always stored under
     * -1.
     */
    private Map<Integer, GlobalFormulaState.Snapshot> formulaStateSnapshots = new HashMap<Integer, GlobalFormulaState.Snapshot>();
    /**
     * Comes from the view state controller on construction, or from the stream on load.
     */
    private int id = 0;
    private boolean isAnalyzer = false;
    
    /**
     * Not initialized private constructor.
     */
    private ReportParameters()
    {
    }
    
    /**
     * Assigns primaryDocument first, because getViewStateController on the next line reads it.
     */
    private ReportParameters(ReportDocument primaryDocument)
    {
        this.primaryDocument = primaryDocument;
        id = getViewStateController().getNextReportParametersID();
    }
    
    /**
     * Copy constructor
     * 
     * @param source the report parameters to copy
     */
    public ReportParameters(ReportParameters source)
    {
        // The copy draws a fresh ID from the controller, so copy.getID() differs from
        // source.getID() while equals still holds, since equals ignores the ID.
        this(source.primaryDocument);
        this.isAnalyzer = source.isAnalyzer;
        
        for (DataSourceParameters sourceParameters : source.parametersList)
        {
            DataSourceParameters copy = new DataSourceParameters(sourceParameters);
            parametersList.add(copy);
        }
        
        for (Map.Entry<Integer, GlobalFormulaState.Snapshot> entry : source.formulaStateSnapshots.entrySet())
        {
            // Snapshot objects are shared with the source rather than copied; only the map itself
            // is new.
            formulaStateSnapshots.put(entry.getKey(), entry.getValue());
        }
    }

    
    /**
     * Creates a new ReportParameters object and initializes it with the data sources used in the report
     * @param primaryDocument reference to the top document of main document and all subreports
     */
    public static ReportParameters newReportParameters(ReportDocument primaryDocument)
    {
        ReportParameters reportParameters = new ReportParameters(primaryDocument);
        
        // Fills in an entry for the primary document and each subreport before the object is
        // handed out.
        reportParameters.makeValid();
        
        return reportParameters;
    }
    
    
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        if (!(o instanceof ReportParameters))
        {
            return false;
        }
        ReportParameters other = (ReportParameters)o;

        // Documents are compared by identity, not by equals.
        if (this.primaryDocument != other.primaryDocument)
        {
            return false;
        }
        
        int n = this.parametersList.size();
        if (n != other.parametersList.size())
        {
            return false;
        }
        
        if (this.isAnalyzer != other.isAnalyzerParameters())
        {
            return false;
        }
        
        for (int i = 0; i < n; ++i)
        {
            DataSourceParameters source = (DataSourceParameters)this.parametersList.get(i);
            // Looks the entry up by document rather than by index, so two instances whose lists
            // hold the same entries in a different order are still equal.
            DataSourceParameters target = other.fetchDataSourceParameters(source.getDocument());
            if (target == null)
                return false;
            
            if (!source.equals(target))
            {
                return false;
            }
        }
        
        if (!this.formulaStateSnapshots.equals(other.formulaStateSnapshots))
        {
            return false;
        }

        return true;
    }

    /**
     * The id and the parameter list order are left out, as equals ignores them.
     */
    public int hashCode()
    {
        int hash = 17;

        hash = hash * 37 + primaryDocument.hashCode();
        int parametersHash = 0;
        // Summing makes the result independent of list order, which matches equals' lookup by
        // document.
        for (DataSourceParameters parameters : parametersList)
        {
            parametersHash += parameters.hashCode();
        }
        hash = hash * 37 + parametersHash;
        hash = hash * 37 + formulaStateSnapshots.hashCode();
        
        return hash;
    }

    
    public ReportDocument getPrimaryDocument()
    {
        return primaryDocument;
    }

    
    DataSourceParameters fetchDataSourceParameters(ReportDocument rdoc)
    {
        return (DataSourceParameters)parametersList.fetchItem(rdoc);
    }
    
    public GlobalFormulaState.Snapshot fetchFormulaStateSnapshot(ReportDocument rdoc)
    {
        int id = getDocumentID(rdoc);
        Integer docID = id;
        // Returns null when no snapshot was stored for the document.
        GlobalFormulaState.Snapshot returnValue = formulaStateSnapshots.get(docID);
        return returnValue;
    }
    
    public int getNDataSourceParameters()
    {
        return parametersList.size();
    }

    public IDataSourceParameters getNthDataSourceParameter(int i)
    {
        return (DataSourceParameters)parametersList.get(i);
    }

    void addDataSourceParameters(DataSourceParameters dsp, GlobalFormulaState.Snapshot formulaStateSnapshot)
    {
        // Make a copy of the data source parameters so that we cannot change them externally
        DataSourceParameters newDSP = new DataSourceParameters(dsp);
        
        ReportDocument reportDocument = dsp.getDocument();
        
        // Also drops that document's snapshot. If formulaStateSnapshot is null, the document ends
        // up with no snapshot at all rather than keeping the old one.
        removeDataSourceParameters(reportDocument);     // Remove any obsolete version of the current data source parameters
        
        // Adds the private copy, not dsp, so the caller cannot change this entry through its own
        // reference.
        parametersList.add(newDSP);
        
        int id = getDocumentID(reportDocument);
        Integer docID = id;
        if (formulaStateSnapshot != null)
        {
            formulaStateSnapshots.put(docID, formulaStateSnapshot);
        }
    }
    
    void removeDataSourceParameters(ReportDocument rdoc)
    {
        DataSourceParameters parameters = (DataSourceParameters)parametersList.fetchItem(rdoc);
        if (parameters != null)
        {
            parametersList.remove(parameters);
        }
        
        int id = getDocumentID(rdoc);
        Integer docID = id;
        formulaStateSnapshots.remove(docID);
    }

    
    boolean isValid()
    {
        List<Document> subreports = primaryDocument.getSubreports();
        int nSubreports = subreports.size();

        // Needs one entry per subreport plus one for the primary document. For example, 2
        // subreports require exactly 3 entries.
        if (getNDataSourceParameters() != nSubreports + 1)
        {
            return false;
        }
        
        // Make sure main report's data source parameters are valid
        DataSourceParameters mainReportDSP = fetchDataSourceParameters(primaryDocument);
        if (mainReportDSP == null)
        {
            return false;
        }
        // The primary entry is checked with the document's main-document flag, while each
        // subreport entry is checked with true.
        if (!mainReportDSP.isValid(primaryDocument.isMainDocument()))
        {
            return false;
        }

        for (Document subreport : subreports)
        {
            DataSourceParameters subreportDSP = fetchDataSourceParameters((ReportDocument)subreport);
            if (subreportDSP == null)
            {
                return false;
            }
            if (!subreportDSP.isValid(true))
            {
                return false;
            }
        }
        return true;
    }
    
    
    void makeValid()
    {
        int index;
       
        // Remove parameters which correspond to an unloaded subreport
        for (index = parametersList.size() - 1; index >= 0; --index)
        {
            ReportDocument rdoc = ((DataSourceParameters)parametersList.get(index)).getDocument();
            // The primary document's own entry is never removed here.
            if (rdoc != primaryDocument)
            {
                boolean found = false;
                
                for (Document subreport : primaryDocument.getSubreports())
                {
                    if (rdoc == subreport)
                    {
                        found = true;
                        break;
                    }
                }
                
                if (!found) {
                    parametersList.remove(index);
                }
            }
        }
        
        // Add missing main report parameters
        if (fetchDataSourceParameters(primaryDocument) == null)
        {
            DataSourceParameters dsp = new DataSourceParameters(primaryDocument,null);
            parametersList.add(dsp);
        }
        
        // Add missing subreport parameters        
        for (Document subreport : primaryDocument.getSubreports())
        {
            ReportDocument rdoc = (ReportDocument)subreport;
            
            if (fetchDataSourceParameters(rdoc) == null)
            {
                DataSourceParameters dsp = new DataSourceParameters(rdoc,null);
                parametersList.add(dsp);
            }
        }
        
        // Make valid each of the DataSourceParameters objects
        // NOTE: This has to be done *after* making sure all subreports are loaded
        
        boolean isMainReport = primaryDocument.isMainDocument();
        // One list is shared across the loop. It is cleared after each entry so that the next
        // document's makeValid starts from an empty list.
        List unassignedPromptingParameters = new ArrayList();
        
        for (index = 0; index < parametersList.size(); ++index)
        {
            DataSourceParameters dsp = (DataSourceParameters)parametersList.get(index);
            
            dsp.makeValid(isMainReport, unassignedPromptingParameters,null);
            
            ReportDocument rdoc = dsp.getDocument();     // Update the report's prompting parameter list.
            ParameterManager parameterManager = (ParameterManager)rdoc.getDataSourceManager().getParameterManager();
            parameterManager.setParametersThatNeedValues(unassignedPromptingParameters);
            
            unassignedPromptingParameters.clear();
        }
        
        // Runs last, after every entry has been made valid and every parameter manager updated.
        PromptService promptService = new PromptService(this);
        primaryDocument.getReportDefinition().setPromptService(promptService);
    }
    
    
    

    
    
    
    public int getID()
    {
        return id;
    }

    public boolean isAnalyzerParameters()
    {
        return isAnalyzer;
    }

    public void setAnalyzer(boolean isAnalyzer)
    {
        this.isAnalyzer = isAnalyzer;
    }
    
    boolean hasDrillDownDataSourceParameters()
    {
        // Callers must only ask once at least one entry exists.
        CrystalAssert.ASSERT(!parametersList.isEmpty());

        for (DataSourceParameters dsp : parametersList)
        {
            // A group level above 0 counts as drill-down.
            if (dsp.getGroupLevel() > 0)
                return true;
        }
        return false;
    }
    
    boolean hasAlertDataSourceParameters()
    {
        CrystalAssert.ASSERT(!parametersList.isEmpty());

        for (DataSourceParameters dsp : parametersList)
        {
            if (dsp.isAlertDataSourceParameters())
                return true;
        }
        return false;
    }

    void setIsAlertReportParameters(boolean isAlert)
    {
        // should be done first
        CrystalAssert.ASSERT(hasAlertDataSourceParameters() == isAlert);
        
        // Call this method on the main report parameters to save this information
        if (primaryDocument.isMainDocument()) {
            DataSourceParameters dsp = fetchDataSourceParameters(primaryDocument);
            dsp.setIsAlertDataSourceParameters(isAlert);
        }        
    }
    
    
    
    
    
    
    /**
     * The following methods (store and load) are used to serialize and de-serialize the report parameters.
     */
    


    void store(V writer, ReportDocument sourceDoc)
    throws SaveLoadException, ArchiveException
    {
        writer.A(ReportSavedDataRecordType.ReportParametersStartRecord, 
            SavedDataSchema.currentSavedDataSchema.value(), 4);
        
        // Field order here must match load: ID, primary-document flag, optional document ID, entry
        // count, snapshot count, snapshots, then the entries themselves.
        writer.storeInt32(id);
        
        // When the primary document is the document being saved, only true is written. Otherwise
        // its ID follows so that load can find it among destDoc's subreports.
        boolean storePrimaryDocument = (primaryDocument == sourceDoc);
        writer.storeBoolean(storePrimaryDocument);
        if (!storePrimaryDocument)
        {
            writer.storeInt32(primaryDocument.getID());
        }
        // The count is written now, but the entries are written only after the snapshots.
        int recordCount = parametersList.size();
        writer.storeInt32(recordCount);
        
        int count = formulaStateSnapshots.size();
        writer.storeInt32(count);
        for (Map.Entry<Integer, GlobalFormulaState.Snapshot> entry : formulaStateSnapshots.entrySet())
        {
            Integer docID = entry.getKey();
            writer.storeInt32(docID);
            GlobalFormulaState.Snapshot formulaStateSnapshot = entry.getValue();
            formulaStateSnapshot.store(writer);
        }

        
        writer.A();
        
        for (DataSourceParameters parameters : parametersList)
        {
            parameters.store(writer, sourceDoc);
        }
        
        writer.A(ReportSavedDataRecordType.ReportParametersEndRecord, 
            SavedDataSchema.currentSavedDataSchema.value(), 0);
         
        writer.A();
    }
    
    
    public static ReportParameters Load(L reader, ReportDocument destDoc)
    throws SaveLoadException, ArchiveException
    {
        // The no-argument constructor takes no ID from the controller, because load reads the ID
        // from the stream.
        ReportParameters parameters = new ReportParameters();
        
        parameters.load(reader, destDoc);
        
        return parameters;
    }
    
    private void load(L reader, ReportDocument destDoc)
    throws SaveLoadException, ArchiveException
    {
        reader.A(ReportSavedDataRecordType.ReportParametersStartRecord, 
            SavedDataSchema.currentSavedDataSchema.value(), 
            ReportSavedDataRecordType.ReportParametersEndRecord);
        
        this.id = reader.loadInt32();
        
        boolean loadPrimaryDocument = reader.loadBoolean();
        if (loadPrimaryDocument)
        {
            primaryDocument = destDoc;
        }
        else
        {
            int docID = reader.loadInt32();
            primaryDocument = (ReportDocument)destDoc.subreportDocumentFromID(docID);
            assert(primaryDocument != null);
        }
        // Can only run after primaryDocument has been resolved, since the controller is reached
        // through it. It passes the loaded ID on to the controller.
        getViewStateController().updateNextReportParametersID(id);
        
        // Read before the snapshots, in the same order that store writes them.
        int recordCount = reader.loadInt32();
        int formulaStateSnapshotsCount = reader.loadInt32();
        for (int i = 0; i < formulaStateSnapshotsCount; i++)
        {
            int docID = reader.loadInt32();
            GlobalFormulaState.Snapshot formulaStateSnapshot = GlobalFormulaState.Snapshot.Load(reader);
            formulaStateSnapshots.put(docID, formulaStateSnapshot);
        }
        
        reader.A();
        
        for (int i = 0; i < recordCount; ++i)
        {
            DataSourceParameters parameters = DataSourceParameters.Load(reader, destDoc);
            parametersList.add(parameters);
        }
        
        // Restores the main entry's alert flag from the loaded entries. This also asserts that at
        // least one entry was loaded.
        if (hasAlertDataSourceParameters())
            setIsAlertReportParameters(true);
        
        reader.A(ReportSavedDataRecordType.ReportParametersEndRecord, 
            SavedDataSchema.currentSavedDataSchema.value(),
            ReportSavedDataRecordType.ReportParametersEndRecord);
        
        reader.A();
    }


    // Use -1 to identify the main report.
    private int getDocumentID(ReportDocument reportDocument) 
    {
        // The main document always maps to -1, whatever its getID returns. Any other document maps
        // to its own ID.
        int docID = -1;
        if (!reportDocument.isMainDocument()) 
        {
            docID = reportDocument.getID();
        }
        return docID;
    }
    
    private ViewStateController getViewStateController()
    {
        // Reached through primaryDocument's data source manager, so this fails if primaryDocument
        // is still null.
        return (ViewStateController)(((DataSourceManager)primaryDocument.getDataSourceManager()).getViewStateController());
    }
    
    List<ReportAlert> getReportAlerts()
    {
        List<ReportAlert> ret = new ArrayList<ReportAlert>();

        // get the alerts from each data source parameters
        for (DataSourceParameters dataSourceParameters : parametersList)
        {
            ret.addAll(dataSourceParameters.getReportAlerts());
        }
        
        // The merged list from all entries is sorted as a whole before it is returned.
        ReportAlert.SortReportAlerts(ret);
        return ret;
    }
    
    void setReportAlerts(List<ReportAlert> reportAlerts) throws DataEngineException
    {
        // remove all from the existing data source parameters
        removeReportAlerts();
        
        int n = reportAlerts.size();
        if (n == 0)
            return;

        for (int i = 0; i < n; ++i)
        {
            ReportAlert reportAlert = reportAlerts.get(i);

            ReportDocument rdoc = reportAlert.getReportDefinition().getDocument();
            DataSourceParameters dataSourceParameters = fetchDataSourceParameters(rdoc);

            // An alert whose document has no entry is dropped without error.
            if (dataSourceParameters != null)
            {
                dataSourceParameters.addReportAlert(reportAlert);
            }
        }
        
        // Runs only after at least one alert has been handed to an entry.
        setIsAlertReportParameters(true);
    }
    
    void removeReportAlerts()
    {
        for (DataSourceParameters dataSourceParameters : parametersList)
        {
            dataSourceParameters.removeReportAlerts();
        }
        
        // Runs after every entry is cleared, so that the assertion in setIsAlertReportParameters
        // sees no alerts.
        setIsAlertReportParameters(false);
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // The primary document's text comes first, followed by each entry in list order.
        sb.append(primaryDocument.toString());
        for (DataSourceParameters dsp : parametersList)
        {
            sb.append(dsp.toString());
        }
        return sb.toString();
    }

    List<ParameterValues> getParameterValues()
    {
        List<ParameterValues> parameterValues = new ArrayList<ParameterValues>();
        
        for (DataSourceParameters dsp : parametersList)
        {
            parameterValues.addAll(dsp.getParameterValues());
        }
        
        return parameterValues;
    }
}
