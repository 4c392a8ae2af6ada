package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IDataSourceParameters;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterValues;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the ReportParameters it creates by ID. Because the map is a LinkedHashMap, the first one
 * created stays first.
 */
public class ReportParametersUpdater
{
    private final Map<Integer, ReportParameters> reportParametersIndex = new LinkedHashMap<Integer, ReportParameters>();
    
    /**
     * Helper method; creates a new DataSourceParameters object based on given data.
     *
     * @param reportElement the report document to which the parameters belong
     * @param groupPath drill down group path, may be null if there's no drill down 
     * @param groupLevel drill down level
     * @param groupInstance drill down group instance
     * @param sortField sort field
     * @param sortValue sort field value
     * @param dataField data field
     * @param dataValue data field value
     * @param isFirstGroupInstance drill down flag passed on to the drill down parameters
     * @return the newly created DataSourceParameters
     */
    public static DataSourceParameters createNewDataSourceParameters(ReportDocument reportElement, 
            GroupPath groupPath, int groupLevel, int groupInstance, FieldDefinition sortField,
            CrystalValue sortValue, FieldDefinition dataField, CrystalValue dataValue,
            boolean isFirstGroupInstance)
    {
        DrillDownParameters drillDownParameters = null;
        
        // Drill-down parameters are created only when a group path is given. In that case the
        // other drill-down arguments are ignored.
        if (groupPath != null)
            drillDownParameters = new DrillDownParameters(
                    groupPath, groupLevel, groupInstance, sortField, 
                    sortValue, dataField, dataValue, isFirstGroupInstance); 

        return new DataSourceParameters(reportElement, drillDownParameters);
    }
    
    public static void updateParameterValues(IDataSourceParameters dataSourceParams, ParameterFieldDefinition parameterField, List<CrystalValue> value, List<String> description, List<CrystalValue> uniqueValue)
    {
        assert(dataSourceParams instanceof DataSourceParameters);
        DataSourceParameters dsp = (DataSourceParameters) dataSourceParams;
        ParameterValues parameterValues = dsp.findParameterValue(parameterField);
        if (parameterValues == null)
        {
            parameterValues = new ParameterValues(parameterField);
            dsp.addParameterValue(parameterValues);
        }
        // Earlier values are always cleared first, so each call replaces the values rather than
        // adding to them.
        parameterValues.removeAllValues();
        // Both null and an empty list produce a value set that is marked current but has no
        // values.
        if (value == null || value.isEmpty())
        {
            // Special case of setting a prompting parameter to null value.
            // This is stored as a ParameterValues with no parameter values.
            parameterValues.setCurrentValueSet();
        }
        else
        {
            int nValues = value.size(); 
            // Unique values are optional. When they are given, there must be one for each value,
            // matched by index.
            boolean hasUniqueValues = (uniqueValue != null && !uniqueValue.isEmpty());
            assert(!hasUniqueValues || (uniqueValue.size() == nValues)) : "The number of unique values should be the same as values";
            for (int i = 0; i < nValues; i++)
            {
                parameterValues.addNewCurrentValue(value.get(i), hasUniqueValues ? uniqueValue.get(i) : null);
            }

            parameterValues.setDescriptions(description);
        }
    }

    public int createNewReportParameters(ReportDocument reportDocument) throws DataEngineException
    {
        return createNewReportParameters(reportDocument, false);
    }
    
    public int createNewReportParameters(ReportDocument reportDocument, boolean isAnalyzer) throws DataEngineException
    {
        // 1. Create and add the new report parameters.
        ReportParameters reportParameters = ReportParameters.newReportParameters(reportDocument);
        reportParameters.setAnalyzer(isAnalyzer);
        // An ID that is already in the map would replace the earlier entry.
        reportParametersIndex.put(reportParameters.getID(), reportParameters);
        // 2. Return the report parameters ID
        return reportParameters.getID();
    }

    public void addDataSourceParameters(int reportParametersID, IDataSourceParameters dsps, GlobalFormulaState.Snapshot formulaStateSnapshot)
    {
        assert(dsps instanceof DataSourceParameters);
        // With assertions disabled, the check below still rejects other implementations by
        // throwing.
        if (dsps instanceof DataSourceParameters)
        {
            DataSourceParameters dsp = (DataSourceParameters) dsps;
            ReportParameters reportParameters = getReportParameters(reportParametersID);
            if (reportParameters == null)
            {
                throw new CrystalIllegalArgumentException("JRC00004303");
            }
            reportParameters.addDataSourceParameters(dsp, formulaStateSnapshot);
        }
        else
        {
            throw new CrystalIllegalArgumentException("JRC00004304", "Not supported IDataSourceParameters type");
        }
    }
    
    private ReportParameters getReportParameters(int reportParametersID)
    {
        ReportParameters reportParameters = (ReportParameters) reportParametersIndex.get(reportParametersID);
        return reportParameters;
    }
    
    /**
     * Sets up the ViewStates of all ReportParameters of a processed report document
     * @throws SaveLoadException
     */
    public void setupViewStates() throws SaveLoadException
    {
        // Returning early avoids calling next() on an empty iterator.
        if (reportParametersIndex.isEmpty())
        {
            return;
        }
        
        Collection<ReportParameters> reportParametersList = reportParametersIndex.values();
        Iterator<ReportParameters> itr = reportParametersList.iterator();
        // Only the first ReportParameters is used, to find the DataSourceManager. All entries are
        // assumed to share it.
        ReportParameters reportParameters = (ReportParameters) itr.next();
        ReportDocument primaryDocument = reportParameters.getPrimaryDocument();
        DataSourceManager dsManager = (DataSourceManager) primaryDocument.getDataSourceManager();
        dsManager.setupViewStates(reportParametersList);
    }
    
    /**
     * Helper static method for getting ReportParameters of given report document.
     * 
     * @param reportDocument the report document to get ReportParameters of
     * @return the requested ReportParameters
     * @throws DataEngineException 
     */
    public static ReportParameters GetReportParameters(ReportDocument reportDocument) throws DataEngineException
    {
        DataSourceManager dsManager = (DataSourceManager) reportDocument.getDataSourceManager();
        ViewStateController viewStateController = dsManager.getViewStateController(); 
        // The ViewState is obtained with both flags set to true.
        ViewState viewState = viewStateController.getViewState(reportDocument, true, true);
        ReportParameters reportParameters = viewState.getReportParameters();
        return reportParameters;
    }

}
